package com.renvivex.en.model.js;

import java.io.Serializable;

/**
 * A courseware or courseware group to share: the OpenCourseWareParams fields (same JSON keys)
 * plus isGroup. size is in bytes, create_time in epoch milliseconds.
 */
public class ShareCourseWareParams implements Serializable {
    private String id;
    private String name;
    private int version;
    private long size;
    private long create_time;
    private boolean isGroup;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }
}
