/*
 * Bean matching the game's webContent message; BridgeTest expects the shown WebView to load url
 * and to take width and height as its layout size, 300 by 200 in that case.
 */
package com.solvomex.shendu.ewan.vo;

/** Web content to show: URL, width and height. */
public class WebContentParam {
    private String url;
    private int width;
    private int height;

    public WebContentParam() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
