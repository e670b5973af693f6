/*
 * StringIdMessage that adds one slide identifier string.
 */
package com.renvivex.en.model.command;

public class JumpToSlideMessage extends StringIdMessage {
    private String slideid;

    public String getSlideid() {
        return slideid;
    }

    public void setSlideid(String slideid) {
        this.slideid = slideid;
    }
}
