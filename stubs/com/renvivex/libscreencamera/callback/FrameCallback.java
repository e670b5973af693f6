/*
 * Stand-in for the maker's camera library (com.renvivex.libscreencamera), which no registry
 * serves: receives the camera's encoded frames.
 */
package com.renvivex.libscreencamera.callback;

public interface FrameCallback {
    void onFrameCallback(byte[] data, int length);
}
