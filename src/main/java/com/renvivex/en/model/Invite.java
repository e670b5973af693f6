/*
 * Holds a single invite URL through a plain getter and setter.
 */
package com.renvivex.en.model;

/**
 * An invite link.
 */
public class Invite {
    private String inviteUrl;

    public String getInviteUrl() {
        return inviteUrl;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }
}
