/*
 * Plain bean with url, path and version properties; its property names match the keys of the
 * DOWNLOAD message that BridgeTest sends to the game's downloadFile call.
 */
package com.solvomex.shendu.ewan.vo;

/** File to download: root URL, file path and version. */
public class DownloadFileInfo {
    private String url;
    private String path;
    private String version;

    public DownloadFileInfo() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
