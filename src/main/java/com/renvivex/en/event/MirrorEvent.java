package com.renvivex.en.event;

/**
 * Bus actions; each value names its holder, so equal names in two holders stay two events.
 */
public final class MirrorEvent {

    public static final String ERROR = "MirrorEvent.ERROR";

    public static final String PAUSE_REQUESTED = "MirrorEvent.PAUSE_REQUESTED";

    public static final String PROJECTION_STARTED = "MirrorEvent.PROJECTION_STARTED";

    public static final String REMOTE_STOP = "MirrorEvent.REMOTE_STOP";

    public static final String SHARE_PAUSED = "MirrorEvent.SHARE_PAUSED";

    public static final String SHARE_STARTED = "MirrorEvent.SHARE_STARTED";

    public static final String SIZE_CHANGED = "MirrorEvent.SIZE_CHANGED";

    public static final String STOP_MIRROR = "MirrorEvent.STOP_MIRROR";

    public static final String STOP_REQUESTED = "MirrorEvent.STOP_REQUESTED";

    private MirrorEvent() {
    }
}
