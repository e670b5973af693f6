package com.renvivex.en.recorder;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;

/**
 * Screen recorder over a granted MediaProjection. It keeps the capture size and the frame
 * requests; the frames themselves come from the capture surface of the projection.
 */
public class Recorder {

    private MediaProjection projection;
    private Listener listener;
    private int width;
    private int height;
    /** Frames asked for whose encoding has not been acknowledged yet. */
    private int pendingFrames;

    public Recorder(Context context, MediaProjection projection) {
        this.projection = projection;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized void requestFrame() {
        pendingFrames++;
    }

    /**
     * Captures at the new size from the next frame on.
     */
    public synchronized void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized void ackFrame() {
        if (pendingFrames > 0) {
            pendingFrames--;
        }
    }

    /**
     * Stops the projection; the recorder is not usable afterwards.
     */
    public synchronized void release() {
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        listener = null;
    }

    /**
     * Receives the captured frames and capture errors.
     */
    public interface Listener {
        void onFrame(byte[] data, int len);

        void onError(int code, String message);
    }
}
