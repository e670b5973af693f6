package com.renvivex.en.model.js;

import java.io.Serializable;

/**
 * A courseware the page opens: id, name and version, with its size in bytes and its creation
 * time in epoch milliseconds. ShareCourseWareParams extends it, so one converts into the other
 * through JSON.
 */
public class OpenCourseWareParams implements Serializable {
    private String id;
    private String name;
    private int version;
    private long size;
    private long create_time;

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
}
