/*
 * Declares action keys for class control, quiz, broadcast and courseware push messages as String
 * constants in a final class that cannot be created; each value is "EClassCommand." followed by
 * the field name.
 */
package com.renvivex.en.event;

/**
 * Bus actions; each value names its holder, so equal names in two holders stay two events.
 */
public final class EClassCommand {

    /**
     * Values are inlined into reading classes at compile time, so changing one requires rebuilding
     * its users; new keys should keep the same prefix pattern.
     */
    public static final String BROADCAST_ENABLED = "EClassCommand.BROADCAST_ENABLED";

    public static final String BROADCAST_SET = "EClassCommand.BROADCAST_SET";

    public static final String CANCEL_PUSH_COURSE_WARE = "EClassCommand.CANCEL_PUSH_COURSE_WARE";

    public static final String CHOICE_QUESTION_UPDATED = "EClassCommand.CHOICE_QUESTION_UPDATED";

    public static final String CONTROL_ENABLED = "EClassCommand.CONTROL_ENABLED";

    public static final String CONTROL_START = "EClassCommand.CONTROL_START";

    public static final String MODE_CHANGED = "EClassCommand.MODE_CHANGED";

    public static final String PUSH_COURSE_WARE = "EClassCommand.PUSH_COURSE_WARE";

    /**
     * PUSH_COURSE_WARE_FAILED, PUSH_COURSE_WARE_SUCCESS and PUSH_COURSE_WARE_FINISHED are three
     * distinct keys; subscribing to one does not deliver the others.
     */
    public static final String PUSH_COURSE_WARE_FAILED = "EClassCommand.PUSH_COURSE_WARE_FAILED";

    public static final String PUSH_COURSE_WARE_FINISHED = "EClassCommand.PUSH_COURSE_WARE_FINISHED";

    public static final String PUSH_COURSE_WARE_SUCCESS = "EClassCommand.PUSH_COURSE_WARE_SUCCESS";

    public static final String QUIZ_FINISHED = "EClassCommand.QUIZ_FINISHED";

    public static final String QUIZ_PAUSED = "EClassCommand.QUIZ_PAUSED";

    public static final String QUIZ_RESULT = "EClassCommand.QUIZ_RESULT";

    public static final String QUIZ_START = "EClassCommand.QUIZ_START";

    public static final String QUIZ_STATE_UPDATED = "EClassCommand.QUIZ_STATE_UPDATED";

    /**
     * QUIZ_STOP and QUIZ_STOPPED carry different values, so they are matched as separate actions.
     */
    public static final String QUIZ_STOP = "EClassCommand.QUIZ_STOP";

    public static final String QUIZ_STOPPED = "EClassCommand.QUIZ_STOPPED";

    public static final String QUIZ_TYPE_UPDATED = "EClassCommand.QUIZ_TYPE_UPDATED";

    public static final String SESSION_ACTIVE = "EClassCommand.SESSION_ACTIVE";

    public static final String STUDENTS_UPDATED = "EClassCommand.STUDENTS_UPDATED";

    public static final String TIMER_CHANGED = "EClassCommand.TIMER_CHANGED";

    // classroom control: the teacher draws names at random from the PC's students
    public static final String RANDOM_NAME = "EClassCommand.RANDOM_NAME";

    /**
     * Private: the class holds only constants and is never instantiated.
     */
    private EClassCommand() {
    }
}
