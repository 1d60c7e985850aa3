// Stand-in for the channel SDK (sign-in, billing): role data passed to SuperPlatform.collectData.
package cn.ewan.supersdk.open;

public class CollectInfo {
    private final int dataType;
    private final String serverId;
    private final String serverName;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String extend;
    private final String extra;

    public CollectInfo(int dataType, String serverId, String serverName, String roleId,
            String roleName, String roleLevel, String extend, String extra) {
        this.dataType = dataType;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.extend = extend;
        this.extra = extra;
    }

    public int getDataType() {
        return dataType;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getExtend() {
        return extend;
    }

    public String getExtra() {
        return extra;
    }
}
