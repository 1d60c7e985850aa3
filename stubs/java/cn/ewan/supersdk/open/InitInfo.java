// Stand-in for the channel SDK (sign-in, billing): settings passed to SuperPlatform.init.
package cn.ewan.supersdk.open;

public class InitInfo {
    private String appId;
    private String packetId;
    private String signKey;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public String getSignKey() {
        return signKey;
    }
}
