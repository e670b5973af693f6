/*
 * Serializable holder for a course name, a course-group flag, a share URL and a day count tied to
 * expiry, set and read through plain accessors.
 */
package com.renvivex.en.model;

import java.io.Serializable;

public class CourseQRCodeInfo implements Serializable {

    private String mCourseName;
    private boolean mIsCourseGroup;
    private String mShareUrl;
    /**
     * Stored as a whole number of days; the setter accepts any int, including zero or negative
     * values.
     */
    private int mExpiredDay;

    public String getCourseName() {
        return mCourseName;
    }

    public void setCourseName(String name) {
        mCourseName = name;
    }

    public boolean isCourseGroup() {
        return mIsCourseGroup;
    }

    public void setCourseGroup(boolean is) {
        mIsCourseGroup = is;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public void setShareUrl(String url) {
        mShareUrl = url;
    }

    public int getExpiredDay() {
        return mExpiredDay;
    }

    public void setExpiredDay(int day) {
        mExpiredDay = day;
    }
}
