package com.renvivex.en.listener;

/**
 * Frames and network state reaching the camera live screen.
 */
public interface CameraStatusListener {
    void onFrameReceived(byte[] data, int length);

    void onNetworkStateChanged(boolean connected);
}
