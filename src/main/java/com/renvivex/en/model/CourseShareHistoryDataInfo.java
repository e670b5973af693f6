/*
 * Response that adds a CourseShareContentInfo payload, in the field named data, to the fields
 * inherited from HttpBaseInfo.
 */
package com.renvivex.en.model;

public class CourseShareHistoryDataInfo extends HttpBaseInfo {
    private CourseShareContentInfo data;

    public CourseShareContentInfo getData() {
        return data;
    }

    public void setData(CourseShareContentInfo data) {
        this.data = data;
    }
}
