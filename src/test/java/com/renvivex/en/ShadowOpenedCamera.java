package com.renvivex.en;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** Robolectric's camera, keeping the one the app opens so a test can play its frames. */
@Implements(Camera.class)
public class ShadowOpenedCamera extends ShadowCamera {
    public static Camera opened;

    @Implementation
    protected static Camera open() {
        opened = ShadowCamera.open(0);
        return opened;
    }
}
