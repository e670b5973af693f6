package com.renvivex.en.model;

/**
 * What a successful login returns: the session token and the user's profile.
 */
public class LoginUserInfo {
    private String token;
    private UserInfo user;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
