/*
 * Response that adds a RegisterStateInfo payload, named data, to the fields inherited from
 * HttpBaseInfo.
 */
package com.renvivex.en.model;

public class RegisterStateDateInfo extends HttpBaseInfo {
    private RegisterStateInfo data;

    public RegisterStateInfo getData() {
        return data;
    }

    public void setData(RegisterStateInfo data) {
        this.data = data;
    }
}
