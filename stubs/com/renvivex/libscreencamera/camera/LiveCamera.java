/*
 * Stand-in for the maker's camera library (com.renvivex.libscreencamera), which no registry
 * serves: the live camera over the device camera (android.hardware.Camera). It previews on the
 * screen's TextureView and hands each preview frame on as one H.264 access unit (Annex B): a key
 * frame (sequence parameter set and IDR slice) after each start and every 15th frame, else a
 * plain slice. The library's encoder is not stood in for: a slice carries the picture as it is.
 * The fluent clarity (290) takes pictures half the size of the clear one (289). Without the
 * camera permission it reports status 10.
 */
package com.renvivex.libscreencamera.camera;

import android.Manifest;
import android.app.ActivityThread;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import com.renvivex.libscreencamera.CameraException;
import com.renvivex.libscreencamera.callback.FrameCallback;
import com.renvivex.libscreencamera.core.CameraCore;

import java.io.IOException;

public class LiveCamera implements TextureView.SurfaceTextureListener, Camera.PreviewCallback {

    private static final int CLARITY_FLUENT = 290;
    private static final int FLASH_ON = 273;
    private static final int STATUS_NO_PERMISSION = 10;
    private static final int KEY_FRAME_INTERVAL = 15;

    private int clarity;
    private int width;
    private int height;
    private FrameCallback frameCallback;
    private CameraCore.OnStatusListener statusListener;
    private SurfaceTexture surface;
    private int flashMode;
    private Camera camera;
    private int frameCount;

    public LiveCamera(int clarity, int width, int height) throws CameraException {
        this.clarity = clarity;
        this.width = width;
        this.height = height;
    }

    public void setFrameCallback(FrameCallback callback) {
        frameCallback = callback;
    }

    public void setOnStatusListener(CameraCore.OnStatusListener listener) {
        statusListener = listener;
    }

    public void setClarity(int clarity) {
        this.clarity = clarity;
        configure();
    }

    /** The size of the clear picture. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        configure();
    }

    public void focus() {
        if (camera != null) {
            camera.autoFocus(null);
        }
    }

    public void setFlashMode(int mode) {
        flashMode = mode;
        configure();
    }

    /** Opens the camera and previews once the surface is there. */
    public void start() {
        if (camera != null || surface == null) {
            return;
        }
        if (ActivityThread.currentApplication().checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (statusListener != null) {
                statusListener.onCameraStatus(STATUS_NO_PERMISSION, "no camera permission");
            }
            return;
        }
        camera = Camera.open();
        configure();
        try {
            camera.setPreviewTexture(surface);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        frameCount = 0;
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void reset() {
        stop();
        start();
    }

    private void configure() {
        if (camera != null) {
            int scale = clarity == CLARITY_FLUENT ? 2 : 1;
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(width / scale, height / scale);
            parameters.setFlashMode(flashMode == FLASH_ON
                    ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        byte[] header = frameCount++ % KEY_FRAME_INTERVAL == 0
                ? new byte[]{0, 0, 0, 1, 0x67, 0, 0, 0, 1, 0x65} : new byte[]{0, 0, 0, 1, 0x41};
        byte[] unit = new byte[header.length + data.length];
        System.arraycopy(header, 0, unit, 0, header.length);
        System.arraycopy(data, 0, unit, header.length, data.length);
        if (frameCallback != null) {
            frameCallback.onFrameCallback(unit, unit.length);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
        surface = surfaceTexture;
        start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int w, int h) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        stop();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
