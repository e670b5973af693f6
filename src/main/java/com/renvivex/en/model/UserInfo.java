/*
 * Holds the teacher's uid, nickname and chosen stage and subject through plain getters and
 * setters. toJson builds a JSONObject by serializing the object with JsonUtil and parsing that
 * string back.
 */
package com.renvivex.en.model;

import com.renvivex.en.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in teacher's profile. Stage and subject stay null until the profile is completed.
 */
public class UserInfo {
    private String uid;
    private String nickName;
    /**
     * Stage and subject are kept as flat id and name pairs, not as StageInfo or SubjectInfo
     * objects.
     */
    private String stageId;
    private String stageName;
    private String subjectId;
    private String subjectName;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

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

    /**
     * The same keys as the stored JSON; fields that are null are left out.
     */
    public JSONObject toJson() throws JSONException {
        // The round trip through JsonUtil's string gives an object keyed by field names. A parse
        // failure reaches the caller as JSONException.
        return new JSONObject(JsonUtil.toJson(this));
    }
}
