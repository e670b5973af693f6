package com.renvivex.en.event;

/**
 * Bus actions; each value names its holder, so equal names in two holders stay two events.
 */
public final class ShareEvent {

    public static final String QUERY_CONTACT = "ShareEvent.QUERY_CONTACT";

    public static final String SHARE_BY_PHONE = "ShareEvent.SHARE_BY_PHONE";

    public static final String SHARE_HISTORY = "ShareEvent.SHARE_HISTORY";

    /** The share link of an item (id, group flag), answered with a CoursewareShareLinkResponse. */
    public static final String SHARE_LINK = "ShareEvent.SHARE_LINK";

    private ShareEvent() {
    }
}
