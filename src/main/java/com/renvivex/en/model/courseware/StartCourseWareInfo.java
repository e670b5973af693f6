/*
 * Describes a courseware that has started: its id, the current slide id, a version number, and the
 * slide position as an index and a total. ConnectService copies slideindex and slidetotal from it
 * when a courseware starts, and later updates only its own index copy.
 */
package com.renvivex.en.model.courseware;

public class StartCourseWareInfo {
    private String id;
    private String slideid;
    private int version;
    private int slideindex;
    private int slidetotal;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSlideid() {
        return slideid;
    }

    public void setSlideid(String slideid) {
        this.slideid = slideid;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getSlideindex() {
        return slideindex;
    }

    public void setSlideindex(int slideindex) {
        this.slideindex = slideindex;
    }

    public int getSlidetotal() {
        return slidetotal;
    }

    public void setSlidetotal(int slidetotal) {
        this.slidetotal = slidetotal;
    }
}
