/*
 * Courseware action names for the event bus, kept as string constants in a final class whose
 * private constructor prevents instances.
 */
package com.renvivex.en.event;

/**
 * Bus actions; each value names its holder, so equal names in two holders stay two events.
 */
public final class CoursewareEvent {

    /**
     * Each value is the class name, a dot and the field name; for example, CLOSE is
     * "CoursewareEvent.CLOSE".
     */
    public static final String ACTIVITY_FINISH = "CoursewareEvent.ACTIVITY_FINISH";

    public static final String CLOSE = "CoursewareEvent.CLOSE";

    public static final String COURSEWARE_CLOSED = "CoursewareEvent.COURSEWARE_CLOSED";

    public static final String HIDE_TAB_BAR = "CoursewareEvent.HIDE_TAB_BAR";

    public static final String MOVE_GROUP_CREATED = "CoursewareEvent.MOVE_GROUP_CREATED";

    public static final String MOVE_SUCCESS = "CoursewareEvent.MOVE_SUCCESS";

    public static final String SELECT_GROUP_CREATED = "CoursewareEvent.SELECT_GROUP_CREATED";

    public static final String SELECT_MOVE_SUCCESS = "CoursewareEvent.SELECT_MOVE_SUCCESS";

    public static final String SHOW_TAB_BAR = "CoursewareEvent.SHOW_TAB_BAR";

    /**
     * Never called, since the class only serves its static constants.
     */
    private CoursewareEvent() {
    }
}
