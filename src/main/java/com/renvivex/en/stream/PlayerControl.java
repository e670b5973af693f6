package com.renvivex.en.stream;

/**
 * The player on the PC that shows the phone's camera stream.
 */
public class PlayerControl {

    /** The PC's player is waiting for data: the stream is more than the network carries. */
    public static final int STATUS_BUFFERING = 2;

    private PlayerControl() {
    }

    /**
     * Status reports of the PC's player.
     */
    public interface PlayerListener {
        void onPlayerStatus(int status);
    }
}
