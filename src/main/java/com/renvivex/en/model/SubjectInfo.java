/*
 * Plain id and display-name pair for one subject, with getters and setters. StageInfo holds a list
 * of these, while UserInfo keeps the chosen subject as separate id and name fields.
 */
package com.renvivex.en.model;

import java.io.Serializable;

/**
 * Serializable, because it travels inside StageInfo.
 */
public class SubjectInfo implements Serializable {
    private String subjectId;
    private String subjectName;

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
