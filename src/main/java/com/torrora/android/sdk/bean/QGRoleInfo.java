/*
 * A mutable bean of role and server facts that a game fills before reporting them; every field is
 * a String, so ids and levels pass through as text, and each stays null until it is set.
 */
package com.torrora.android.sdk.bean;

/**
 * The game role reported to the SDK server and attached to orders.
 */
public class QGRoleInfo {
    private String roleId;
    private String roleName;
    /**
     * Levels are text, not numbers: "10" and "010" are different values here, and nothing checks
     * that either one parses.
     */
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String vipLevel;
    private String rolePartyName;
    private String roleBalance;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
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

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getRolePartyName() {
        return rolePartyName;
    }

    public String getRoleBalance() {
        return roleBalance;
    }
}
