package com.renvivex.en.event;

/**
 * Bus actions; each value names its holder, so equal names in two holders stay two events.
 */
public final class AccountEvents {

    public static final String ACCOUNT_STATE_CHANGED = "AccountEvents.ACCOUNT_STATE_CHANGED";

    public static final String APP_LAUNCHED = "AccountEvents.APP_LAUNCHED";

    public static final String LOGIN_EXPIRED = "AccountEvents.LOGIN_EXPIRED";

    public static final String LOGIN_STATUS_CHANGED = "AccountEvents.LOGIN_STATUS_CHANGED";

    public static final String NETWORK_CHANGED = "AccountEvents.NETWORK_CHANGED";

    private AccountEvents() {
    }
}
