/*
 * StringIdMessage that adds a slide identifier and a slide index. Both are stored as given and are
 * not checked against each other.
 */
package com.renvivex.en.model.command;

public class PageNumChangedMessage extends StringIdMessage {
    private String slideid;
    private int slideindex;

    public String getSlideid() {
        return slideid;
    }

    public void setSlideid(String slideid) {
        this.slideid = slideid;
    }

    public int getSlideindex() {
        return slideindex;
    }

    public void setSlideindex(int slideindex) {
        this.slideindex = slideindex;
    }
}
