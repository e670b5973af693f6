/*
 * Response that adds a CoursewareShare payload, named data, to the fields inherited from
 * HttpBaseInfo.
 */
package com.renvivex.en.model;

public class CoursewareShareLinkResponse extends HttpBaseInfo {
    private CoursewareShare data;

    public CoursewareShare getData() {
        return data;
    }

    public void setData(CoursewareShare data) {
        this.data = data;
    }
}
