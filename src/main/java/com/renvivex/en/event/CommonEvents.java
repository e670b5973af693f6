package com.renvivex.en.event;

/**
 * Bus actions; each value names its holder, so equal names in two holders stay two events.
 */
public final class CommonEvents {

    public static final String CHECK_UPDATE = "CommonEvents.CHECK_UPDATE";

    public static final String UPDATE_FOUND = "CommonEvents.UPDATE_FOUND";

    private CommonEvents() {
    }
}
