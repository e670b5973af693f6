package com.renvivex.en.model.js;

/**
 * A courseware or courseware group to share: the OpenCourseWareParams fields (same JSON keys)
 * plus isGroup.
 */
public class ShareCourseWareParams extends OpenCourseWareParams {
    private boolean isGroup;

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }
}
