package com.renvivex.en.model.js;

/**
 * The result of a page refresh; code 0 means it succeeded.
 */
public class RefreshedParams extends BaseParams {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
