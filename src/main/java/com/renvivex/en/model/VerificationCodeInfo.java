package com.renvivex.en.model;

/**
 * A captcha: the key to send back with the typed text, and the captcha image as Base64 text.
 */
public class VerificationCodeInfo {
    private String key;
    private String captcha;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
