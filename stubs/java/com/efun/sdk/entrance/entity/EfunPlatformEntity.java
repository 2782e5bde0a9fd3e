/*
 * Stand-in for the Efun SDK (sign-in, billing, ads wall, share, tracking, settings, toast); the
 * game supplies the real one. Only the members that the plugin calls.
 */
package com.efun.sdk.entrance.entity;

public class EfunPlatformEntity extends StubEntity {

    public void setUserId(String value) {
        put("UserId", value);
    }

    public void setServerCode(String value) {
        put("ServerCode", value);
    }

    public void setRoleId(String value) {
        put("RoleId", value);
    }

    public void setRoleName(String value) {
        put("RoleName", value);
    }

    public void setRoleLevel(String value) {
        put("RoleLevel", value);
    }

    public void setRemark(String value) {
        put("Remark", value);
    }

    public void setCreditId(String value) {
        put("CreditId", value);
    }

}
