/*
 * Stand-in for the maker's camera library (com.renvivex.libscreencamera), which no registry
 * serves: only the status callback of its camera core is used.
 */
package com.renvivex.libscreencamera.core;

public class CameraCore {

    public interface OnStatusListener {
        void onCameraStatus(int statusCode, String message);
    }
}
