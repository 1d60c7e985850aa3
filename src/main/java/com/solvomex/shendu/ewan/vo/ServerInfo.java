/*
 * Bean matching the keys version, check_code and serverId of the game's enterGameServer message,
 * plus a serverName.
 */
package com.solvomex.shendu.ewan.vo;

/** Game server info: version, check code, id and name. */
public class ServerInfo {
    private int version;
    private String check_code;
    private String serverId;
    private String serverName;

    public ServerInfo() {
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * The accessor keeps the underscore, so the bean property is named check_code, the same key
     * the message uses; renaming the accessor changes that property name.
     */
    public String getCheck_code() {
        return check_code;
    }

    public void setCheck_code(String check_code) {
        this.check_code = check_code;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
