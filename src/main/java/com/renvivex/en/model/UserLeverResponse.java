/*
 * Response that adds a UserLever payload, named data, to HttpBaseInfo's fields.
 */
package com.renvivex.en.model;

public class UserLeverResponse extends HttpBaseInfo {
    private UserLever data;

    public UserLever getData() {
        return data;
    }

    public void setData(UserLever data) {
        this.data = data;
    }
}
