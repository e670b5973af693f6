/*
 * Declares the action keys for login, registration, token and profile messages as String
 * constants, each valued "MessageType." plus its field name, in a final class that cannot be
 * created.
 */
package com.renvivex.en.event;

/**
 * Bus actions; each value names its holder, so equal names in two holders stay two events.
 */
public final class MessageType {

    /**
     * New keys should keep the prefix pattern; values are compile-time constants and are copied
     * into each class that uses them.
     */
    public static final String CONNECT_REQUEST = "MessageType.CONNECT_REQUEST";

    public static final String FINISH_LOGIN = "MessageType.FINISH_LOGIN";

    public static final String FORCE_LOGOUT = "MessageType.FORCE_LOGOUT";

    public static final String GET_STAGE_AND_SUBJECT = "MessageType.GET_STAGE_AND_SUBJECT";

    public static final String GET_VERIFICATION_CODE = "MessageType.GET_VERIFICATION_CODE";

    public static final String LOGIN = "MessageType.LOGIN";

    public static final String MODIFY_USER_INFO = "MessageType.MODIFY_USER_INFO";

    public static final String TOKEN_CHECK = "MessageType.TOKEN_CHECK";

    public static final String TOKEN_EXPIRED = "MessageType.TOKEN_EXPIRED";

    public static final String WEB_MESSAGE_RECEIVED = "MessageType.WEB_MESSAGE_RECEIVED";

    public static final String CHECK_REGISTER_STATE = "MessageType.CHECK_REGISTER_STATE";

    public static final String SEND_SMS_CODE = "MessageType.SEND_SMS_CODE";

    public static final String REGISTER = "MessageType.REGISTER";

    public static final String RESET_PASSWORD = "MessageType.RESET_PASSWORD";

    /**
     * Private constructor; the class is never instantiated.
     */
    private MessageType() {
    }
}
