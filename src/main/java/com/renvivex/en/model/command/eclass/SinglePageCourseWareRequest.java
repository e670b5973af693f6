/*
 * CourseWareRequest narrowed to one slide by adding its slide id string.
 */
package com.renvivex.en.model.command.eclass;

public class SinglePageCourseWareRequest extends CourseWareRequest {

    private String slideId;

    public String getSlideId() {
        return slideId;
    }

    public void setSlideId(String slideId) {
        this.slideId = slideId;
    }

}
