package com.renvivex.en.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.Surface;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns a landscape screen over with the device while the user allows auto-rotation: the
 * orientation sensor picks landscape or reverse landscape for the activity.
 */
public class OrientationHelper {

    private final Context context;
    private final CopyOnWriteArrayList<OrientationListener> listeners = new CopyOnWriteArrayList<>();
    private OrientationEventListener sensorListener;
    private int rotation;

    public OrientationHelper(Context context, int displayRotation) {
        this.context = context;
        this.rotation = displayRotation;
        sensorListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees != ORIENTATION_UNKNOWN) {
                    applyRotation(toRotation(degrees));
                }
            }
        };
    }

    /**
     * Whether auto-rotation is switched on in the system settings.
     */
    public boolean canRotate() {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public void startListening() {
        if (sensorListener != null && sensorListener.canDetectOrientation()) {
            sensorListener.enable();
        }
    }

    public void stopListening() {
        if (sensorListener != null) {
            sensorListener.disable();
        }
    }

    public void addListener(OrientationListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(OrientationListener listener) {
        listeners.remove(listener);
    }

    public void release() {
        stopListening();
        listeners.clear();
        sensorListener = null;
    }

    /**
     * Only the two landscape rotations are followed; holding the device upright keeps the screen
     * as it is.
     */
    private void applyRotation(int newRotation) {
        if (newRotation == rotation || !(context instanceof Activity)
                || (newRotation != Surface.ROTATION_90 && newRotation != Surface.ROTATION_270)) {
            return;
        }
        rotation = newRotation;
        ((Activity) context).setRequestedOrientation(newRotation == Surface.ROTATION_90
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    /**
     * Sensor degrees turn the other way from display rotation: a device turned 90 degrees
     * clockwise shows its display at ROTATION_270.
     */
    private static int toRotation(int degrees) {
        int quadrant = ((degrees + 45) / 90) % 4;
        switch (quadrant) {
            case 1:
                return Surface.ROTATION_270;
            case 2:
                return Surface.ROTATION_180;
            case 3:
                return Surface.ROTATION_90;
            default:
                return Surface.ROTATION_0;
        }
    }

    /**
     * Marks a screen that follows this helper; the camera live screen declares no callback.
     */
    public interface OrientationListener {
    }
}
