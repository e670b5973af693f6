package com.renvivex.en.helper;

import android.content.Context;
import android.content.Intent;

import com.renvivex.en.activity.mirror.ScreenPermissionActivity;

/**
 * Asks the user for screen capture consent through ScreenPermissionActivity and hands the answer
 * to the listener.
 */
public class ScreenCaptureHelper {

    private static final ScreenCaptureHelper INSTANCE = new ScreenCaptureHelper();

    private Listener listener;

    public static ScreenCaptureHelper getInstance() {
        return INSTANCE;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts the consent request; the context may be a service.
     */
    public void init(Context context) {
        Intent intent = new Intent(context, ScreenPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void onPermissionResult(int resultCode, Intent data) {
        if (listener != null) {
            listener.onProjectionResult(resultCode, data);
        }
    }

    public interface Listener {
        void onProjectionResult(int resultCode, Intent data);
    }
}
