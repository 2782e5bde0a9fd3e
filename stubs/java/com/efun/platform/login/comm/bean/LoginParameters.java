/*
 * Stand-in for the Efun SDK (sign-in, billing, ads wall, share, tracking, settings, toast); the
 * game supplies the real one. Only the members that the plugin calls.
 */
package com.efun.platform.login.comm.bean;

public class LoginParameters {

    private final String code;
    private final String userId;
    private final String sign;
    private final long timestamp;

    public LoginParameters(String code, String userId, String sign, long timestamp) {
        this.code = code;
        this.userId = userId;
        this.sign = sign;
        this.timestamp = timestamp;
    }

    public String getCode() {
        return code;
    }

    public String getUserId() {
        return userId;
    }

    public String getSign() {
        return sign;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
