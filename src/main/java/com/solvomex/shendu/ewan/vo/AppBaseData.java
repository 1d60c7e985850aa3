/*
 * Holds base app settings in plain private fields, with a no-arg constructor and getters and
 * setters but no logic or checks of its own.
 */
package com.solvomex.shendu.ewan.vo;

/** Base app data: game, log and loading URLs plus resource settings. */
public class AppBaseData {
    /**
     * Strings stay null until set; nothing here supplies defaults.
     */
    private String gameUrl;
    private String logUrl;
    /**
     * The underscored names keep the same spelling in their getters and setters, e.g.
     * getLoading_url.
     */
    private String loading_url;
    /**
     * An int, so an unset value reads as 0, not null.
     */
    private int resVerCode;
    private String check_package;
    /**
     * Also an int defaulting to 0; no meaning for its values is defined here.
     */
    private int is_show;

    public AppBaseData() {
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public String getLoading_url() {
        return loading_url;
    }

    public void setLoading_url(String loading_url) {
        this.loading_url = loading_url;
    }

    public int getResVerCode() {
        return resVerCode;
    }

    public void setResVerCode(int resVerCode) {
        this.resVerCode = resVerCode;
    }

    public String getCheck_package() {
        return check_package;
    }

    public void setCheck_package(String check_package) {
        this.check_package = check_package;
    }

    public int getIs_show() {
        return is_show;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }
}
