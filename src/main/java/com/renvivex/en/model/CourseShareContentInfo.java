package com.renvivex.en.model;

import java.util.List;

/**
 * The share history: the receivers courseware was shared with, newest first as the server sends
 * them.
 */
public class CourseShareContentInfo {
    private List<CourseShareHistoryInfo> content;

    public List<CourseShareHistoryInfo> getContent() {
        return content;
    }

    public void setContent(List<CourseShareHistoryInfo> content) {
        this.content = content;
    }
}
