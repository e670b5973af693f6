package com.renvivex.en.model;

/**
 * Common head of every cloud response: code 0 means success, any other value is an error code
 * with its message.
 */
public class HttpBaseInfo {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
