package com.renvivex.en.recorder;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.renvivex.en.encoder.VideoEncoder;

import java.nio.ByteBuffer;

/**
 * Screen recorder over a granted MediaProjection: the projection mirrors the screen into a
 * virtual display drawn into an ImageReader, and each requested frame hands the latest screen
 * image (RGBA) to the listener. The screen draws only when it changes, so a frame asked for while
 * nothing new was drawn repeats the last image.
 */
public class Recorder {

    /** The display stopped drawing into the capture surface; rebuilding the capture helps. */
    public static final int ERROR_DISPLAY_STOPPED = 1;
    /** The projection ended, e.g. the user revoked it from the system. */
    private static final int ERROR_PROJECTION_STOPPED = 2;
    /** An image could not be read from the capture surface; rebuilding the capture helps. */
    public static final int ERROR_READ = 15;

    private static final long FRAME_INTERVAL_MS = 66;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaProjection projection;
    private VirtualDisplay display;
    private ImageReader reader;
    private Listener listener;
    private int width;
    private int height;
    private final int densityDpi;
    private byte[] frame;
    private boolean scheduled;
    /** Frames asked for and not delivered yet. */
    private int requestedFrames;
    /** Frames handed on whose encoding has not been acknowledged yet; the buffer waits for them. */
    private int pendingFrames;

    public Recorder(Context context, MediaProjection projection) {
        this.projection = projection;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        densityDpi = metrics.densityDpi;
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                error(ERROR_PROJECTION_STOPPED, "projection stopped");
            }
        }, handler);
        capture();
        display = projection.createVirtualDisplay("mirror", width, height, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), new VirtualDisplay.Callback() {
                    @Override
                    public void onStopped() {
                        error(ERROR_DISPLAY_STOPPED, "display stopped");
                    }
                }, handler);
        // The first frame is sent unasked; each frame after it is asked for.
        requestFrame();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void requestFrame() {
        requestedFrames++;
        if (!scheduled) {
            scheduled = true;
            handler.postDelayed(deliver, FRAME_INTERVAL_MS);
        }
    }

    /**
     * Captures at the new size from the next frame on; a size of 0 rebuilds the capture at the
     * current size.
     */
    public void resize(int width, int height) {
        if (projection == null) {
            return;
        }
        if (width > 0 && height > 0) {
            this.width = width;
            this.height = height;
        }
        reader.close();
        capture();
        display.resize(this.width, this.height, densityDpi);
        display.setSurface(reader.getSurface());
    }

    public void ackFrame() {
        if (pendingFrames > 0) {
            pendingFrames--;
        }
    }

    /**
     * Stops the projection; the recorder is not usable afterwards.
     */
    public void release() {
        handler.removeCallbacks(deliver);
        if (projection != null) {
            display.release();
            reader.close();
            projection.stop();
            projection = null;
            VideoEncoder.getInstance().stop();
        }
        listener = null;
    }

    private void capture() {
        reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        frame = new byte[width * height * 4];
        VideoEncoder.getInstance().start(width, height);
    }

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            if (projection == null || requestedFrames == 0) {
                return;
            }
            if (pendingFrames == 0 && readLatest()) {
                requestedFrames--;
                pendingFrames++;
                if (listener != null) {
                    listener.onFrame(frame, frame.length);
                }
            }
            if (requestedFrames > 0 && !scheduled) {
                scheduled = true;
                handler.postDelayed(deliver, FRAME_INTERVAL_MS);
            }
        }
    };

    /**
     * Copies the newest screen image, if one was drawn since the last frame, row by row into the
     * frame buffer; false when it could not be read.
     */
    private boolean readLatest() {
        Image image;
        try {
            image = reader.acquireLatestImage();
        } catch (IllegalStateException e) {
            error(ERROR_READ, e.getMessage());
            return false;
        }
        if (image != null) {
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            int rowBytes = width * 4;
            for (int row = 0; row < height; row++) {
                buffer.position(row * plane.getRowStride());
                buffer.get(frame, row * rowBytes, rowBytes);
            }
            image.close();
        }
        return true;
    }

    private void error(int code, String message) {
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    /**
     * Receives the captured frames and capture errors.
     */
    public interface Listener {
        void onFrame(byte[] data, int len);

        void onError(int code, String message);
    }
}
