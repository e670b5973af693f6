package com.renvivex.en.model;

/**
 * The cloud's newest app version: its number, what it brings, whether it must be installed and
 * where it is downloaded.
 */
public class UpdateInfo {
    private String version;
    private String content;
    private boolean force;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    public boolean isForce() {
        return force;
    }

    public String getUrl() {
        return url;
    }
}
