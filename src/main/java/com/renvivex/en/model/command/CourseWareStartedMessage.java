/*
 * StringIdMessage that adds a slide identifier, a slide total, a slide index, a state code and a
 * version number. All are plain fields with getters and setters, and nothing checks them against
 * each other.
 */
package com.renvivex.en.model.command;

public class CourseWareStartedMessage extends StringIdMessage {
    private String slideid;
    private int slidetotal;
    /**
     * An unvalidated int; any value the sender supplies is kept as is.
     */
    private int state;
    /**
     * Nothing ties this index to slidetotal; the setter accepts values outside that range.
     */
    private int slideindex;
    private int version;


    public String getSlideid() {
        return slideid;
    }

    public void setSlideid(String slideid) {
        this.slideid = slideid;
    }

    public int getSlidetotal() {
        return slidetotal;
    }

    public void setSlidetotal(int slidetotal) {
        this.slidetotal = slidetotal;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSlideindex() {
        return slideindex;
    }

    public void setSlideindex(int slideindex) {
        this.slideindex = slideindex;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
