package com.sysazo.auth.domain;

/**
 * ID and password that a caller hands to an AD login.
 */
public class LoginInfo {
    private String userId;
    private String userPw;

    /**
     * Stores both values as given, without checking for null or emptiness.
     */
    public LoginInfo(String userId, String userPw) {
        this.userId = userId;
        this.userPw = userPw;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserPw() {
        return userPw;
    }
}
