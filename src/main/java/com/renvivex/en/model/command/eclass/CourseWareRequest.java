/*
 * CommandMessage that names a courseware by id and version and gives its slide count.
 * SinglePageCourseWareRequest extends it with a slide id.
 */
package com.renvivex.en.model.command.eclass;

import com.renvivex.en.model.command.CommandMessage;

public class CourseWareRequest extends CommandMessage {

    private String coursewareId;
    /**
     * Kept as a string, so versions are compared and passed on as text, not as numbers.
     */
    private String coursewareVersion;
    /**
     * Defaults to 0 until set; the setter accepts any int.
     */
    private int slideCount;


    public String getCoursewareId() {
        return coursewareId;
    }

    public void setCoursewareId(String coursewareId) {
        this.coursewareId = coursewareId;
    }

    public String getCoursewareVersion() {
        return coursewareVersion;
    }

    public void setCoursewareVersion(String coursewareVersion) {
        this.coursewareVersion = coursewareVersion;
    }

    public int getSlideCount() {
        return slideCount;
    }

    public void setSlideCount(int slideCount) {
        this.slideCount = slideCount;
    }
}
