/*
 * Carries the app ID, packet ID and signing key as plain strings, which stay null until set.
 * PackageUtils keeps its own copies of the same three values, read from the launch intent.
 */
package com.solvomex.shendu.ewan.vo;

/** App identity: app id, packet id and signing key. */
public class AppInfo {
    private String appId;
    private String packetId;
    /**
     * Stored as plain text, like the other fields.
     */
    private String signKey;

    public AppInfo() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }
}
