package com.renvivex.en.model.js;

/**
 * A courseware group named by the page.
 */
public class CoursewareParams extends BaseParams {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
