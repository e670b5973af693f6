/*
 * Stand-in for the maker's camera library (com.renvivex.libscreencamera), which no registry
 * serves. It keeps the settings and the preview surface; capturing and encoding belong to the
 * camera device, which this stand-in does not drive.
 */
package com.renvivex.libscreencamera.camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.renvivex.libscreencamera.CameraException;
import com.renvivex.libscreencamera.callback.FrameCallback;
import com.renvivex.libscreencamera.core.CameraCore;

public class LiveCamera implements TextureView.SurfaceTextureListener {

    private final int clarity;
    private final int width;
    private final int height;
    private FrameCallback frameCallback;
    private CameraCore.OnStatusListener statusListener;
    private SurfaceTexture surface;
    private int flashMode;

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

    public void focus() {
        // Focusing is the camera device's; the stand-in has no lens to move.
    }

    public void setFlashMode(int mode) {
        flashMode = mode;
    }

    public void stop() {
        surface = null;
    }

    public void reset() {
        // Restarting the capture is the camera device's; the stand-in keeps its surface.
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
        surface = surfaceTexture;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int w, int h) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
