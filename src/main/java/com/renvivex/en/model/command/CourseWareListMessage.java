package com.renvivex.en.model.command;

import java.util.List;

/**
 * The PC's list of open courseware, one CourseWareData per entry; for a changed entry, the list
 * holds it alone and index is its place.
 */
public class CourseWareListMessage extends CommandMessage {

    private List<CourseWareData> list;
    private int index;

    public List<CourseWareData> getList() {
        return list;
    }

    public int getIndex() {
        return index;
    }

    /**
     * One courseware open on the PC. A negative state means it was closed.
     */
    public static class CourseWareData {
        private String id;
        private String name;
        private int state;
        private int version;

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

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        /**
         * Copies every field of other into this entry.
         */
        public void clone(CourseWareData other) {
            id = other.id;
            name = other.name;
            state = other.state;
            version = other.version;
        }
    }
}
