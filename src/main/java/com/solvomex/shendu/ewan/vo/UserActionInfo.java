/*
 * Bean matching the game's commitUserAction message; BridgeTest expects its type, openId and
 * serverId values to arrive in a POST to /action.
 */
package com.solvomex.shendu.ewan.vo;

/** User action: type, open id and server id. */
public class UserActionInfo {
    private int type;
    private String openId;
    private String serverId;

    public UserActionInfo() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
