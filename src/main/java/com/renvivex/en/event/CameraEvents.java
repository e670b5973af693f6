package com.renvivex.en.event;

/**
 * Bus actions; each value names its holder, so equal names in two holders stay two events.
 */
public final class CameraEvents {

    public static final String CAMERA_CLOSED = "CameraEvents.CAMERA_CLOSED";

    public static final String CAMERA_EXIT = "CameraEvents.CAMERA_EXIT";

    public static final String CAMERA_READY = "CameraEvents.CAMERA_READY";

    public static final String DISCONNECTED = "CameraEvents.DISCONNECTED";

    public static final String ERROR = "CameraEvents.ERROR";

    public static final String LIVE_FINISH = "CameraEvents.LIVE_FINISH";

    /** The PC's player reports its status (PlayerControl.STATUS_*). */
    public static final String PLAYER_STATUS = "CameraEvents.PLAYER_STATUS";

    public static final String STREAM_START = "CameraEvents.STREAM_START";

    public static final String TIMEOUT = "CameraEvents.TIMEOUT";

    private CameraEvents() {
    }
}
