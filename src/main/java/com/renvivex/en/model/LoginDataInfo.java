/*
 * Response that adds a LoginUserInfo payload, named data, to HttpBaseInfo's fields.
 */
package com.renvivex.en.model;

public class LoginDataInfo extends HttpBaseInfo {
    private LoginUserInfo data;

    public LoginUserInfo getData() {
        return data;
    }

    public void setData(LoginUserInfo data) {
        this.data = data;
    }
}
