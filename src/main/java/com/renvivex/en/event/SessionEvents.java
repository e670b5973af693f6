package com.renvivex.en.event;

/**
 * Bus actions; each value names its holder, so equal names in two holders stay two events.
 */
public final class SessionEvents {

    public static final String CAMPAIGN_LOADED = "SessionEvents.CAMPAIGN_LOADED";

    public static final String LOGIN_SUCCESS = "SessionEvents.LOGIN_SUCCESS";

    public static final String MAIN_CREATED = "SessionEvents.MAIN_CREATED";

    public static final String TOKEN_EMPTY = "SessionEvents.TOKEN_EMPTY";

    private SessionEvents() {
    }
}
