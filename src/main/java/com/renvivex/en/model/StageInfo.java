/*
 * Serializable holder for one stage's id, display name and subject list.
 */
package com.renvivex.en.model;

import java.io.Serializable;
import java.util.List;

/**
 * One school stage and the subjects taught in it.
 */
public class StageInfo implements Serializable {
    private String stageId;
    private String stageName;
    /**
     * Serializing a StageInfo also serializes this list. That works because SubjectInfo is
     * Serializable, provided the list implementation itself is serializable too.
     */
    private List<SubjectInfo> subjects;

    public String getStageId() {
        return stageId;
    }

    public void setStageId(String stageId) {
        this.stageId = stageId;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public List<SubjectInfo> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<SubjectInfo> subjects) {
        this.subjects = subjects;
    }
}
