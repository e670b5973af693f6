/*
 * Response that adds a VerificationCodeInfo payload, named data, to the fields inherited from
 * HttpBaseInfo.
 */
package com.renvivex.en.model;

public class VerificationCodeDataInfo extends HttpBaseInfo {
    private VerificationCodeInfo data;

    public VerificationCodeInfo getData() {
        return data;
    }

    public void setData(VerificationCodeInfo data) {
        this.data = data;
    }
}
