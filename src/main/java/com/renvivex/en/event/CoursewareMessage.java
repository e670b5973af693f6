/*
 * Declares the action keys for courseware, slide, annotation and connection messages as String
 * constants. They sit in a final class that holds no state and cannot be created. Each value is
 * the class name, a dot and the field name.
 */
package com.renvivex.en.event;

/**
 * Bus actions; each value names its holder, so equal names in two holders stay two events.
 */
public final class CoursewareMessage {

    /**
     * When adding a key, keep the "CoursewareMessage." plus field name pattern, so that no two
     * fields here share a value and a handler matches exactly one of them.
     */
    public static final String ANNOTATION_START = "CoursewareMessage.ANNOTATION_START";

    /**
     * These are compile-time constants, so Java copies each value into every class that reads it;
     * a changed value only reaches those classes once they are rebuilt.
     */
    public static final String ANNOTATION_STYLE = "CoursewareMessage.ANNOTATION_STYLE";

    public static final String CLEAR_ANNOTATION = "CoursewareMessage.CLEAR_ANNOTATION";

    public static final String CLOSE_COURSEWARE = "CoursewareMessage.CLOSE_COURSEWARE";

    public static final String CONNECTION_LOST = "CoursewareMessage.CONNECTION_LOST";

    public static final String COURSEWARE_CLOSED = "CoursewareMessage.COURSEWARE_CLOSED";

    public static final String COURSEWARE_ITEM_CHANGED = "CoursewareMessage.COURSEWARE_ITEM_CHANGED";

    public static final String COURSEWARE_LIST_REQUEST = "CoursewareMessage.COURSEWARE_LIST_REQUEST";

    public static final String COURSEWARE_LIST_UPDATED = "CoursewareMessage.COURSEWARE_LIST_UPDATED";

    /**
     * COURSEWARE_STARTED, COURSEWARE_START_ACK and COURSEWARE_START_ENTER hold three different
     * values, so a subscriber to one never receives the others.
     */
    public static final String COURSEWARE_STARTED = "CoursewareMessage.COURSEWARE_STARTED";

    public static final String COURSEWARE_START_ACK = "CoursewareMessage.COURSEWARE_START_ACK";

    public static final String COURSEWARE_START_ENTER = "CoursewareMessage.COURSEWARE_START_ENTER";

    public static final String COURSEWARE_SYNC_PAUSE = "CoursewareMessage.COURSEWARE_SYNC_PAUSE";

    public static final String COURSEWARE_SYNC_REQUEST = "CoursewareMessage.COURSEWARE_SYNC_REQUEST";

    public static final String COURSEWARE_SYNC_START = "CoursewareMessage.COURSEWARE_SYNC_START";

    public static final String COURSE_ERROR = "CoursewareMessage.COURSE_ERROR";

    public static final String MIS_CONNECTED = "CoursewareMessage.MIS_CONNECTED";

    public static final String MIS_DISCONNECTED = "CoursewareMessage.MIS_DISCONNECTED";

    public static final String NEXT_PAGE = "CoursewareMessage.NEXT_PAGE";

    public static final String PC_LOGOUT = "CoursewareMessage.PC_LOGOUT";

    public static final String POST_WRITE_DATA = "CoursewareMessage.POST_WRITE_DATA";

    public static final String PREV_PAGE = "CoursewareMessage.PREV_PAGE";

    public static final String SERVER_NOT_READY = "CoursewareMessage.SERVER_NOT_READY";

    public static final String SLIDE_CLOSED = "CoursewareMessage.SLIDE_CLOSED";

    public static final String SLIDE_INDEX_CHANGED = "CoursewareMessage.SLIDE_INDEX_CHANGED";

    public static final String SLIDE_LOADED = "CoursewareMessage.SLIDE_LOADED";

    public static final String SLIDE_UPDATED = "CoursewareMessage.SLIDE_UPDATED";

    /**
     * START_COURSEWARE differs from COURSEWARE_STARTED only in word order, yet it is a separate
     * key with its own value.
     */
    public static final String START_COURSEWARE = "CoursewareMessage.START_COURSEWARE";

    public static final String STOP_ANNOTATION = "CoursewareMessage.STOP_ANNOTATION";

    /**
     * The private constructor keeps the class from being instantiated; it only holds constants.
     */
    private CoursewareMessage() {
    }
}
