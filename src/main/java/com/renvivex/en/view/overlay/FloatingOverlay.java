/*
 * Adds one text view to the window manager on show and removes it on hide, with the view field as
 * the only state. show does nothing while a view is already added, or on API 23 and up when the
 * overlay permission is missing. hide does nothing when no view is added. The window is neither
 * focusable nor touchable, so input goes through to the app below.
 */
package com.renvivex.en.view.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvivex.en.R;

/**
 * A small window over other apps that tells the user the screen is being shared. It needs the
 * overlay permission, which ScreenMirrorActivity asks for; without it nothing is shown.
 */
public class FloatingOverlay {

    private final Context context;
    private final WindowManager windowManager;
    private TextView view;

    public FloatingOverlay(Context context) {
        // The application context outlives activities, so neither the window nor the view holds on
        // to an activity.
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void show() {
        if (view != null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))) {
            return;
        }
        view = new TextView(context);
        view.setText(R.string.teach_overlay_mirroring);
        view.setTextColor(context.getResources().getColor(R.color.white));
        view.setBackgroundResource(R.drawable.teach_bg_overlay);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.teach_overlay_padding);
        view.setPadding(padding, padding, padding, padding);

        // TYPE_APPLICATION_OVERLAY is required for overlays from API 26 on, and older versions use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // Places the label in the top corner on the end side.
        params.gravity = Gravity.TOP | Gravity.END;
        windowManager.addView(view, params);
    }

    public void hide() {
        if (view != null) {
            windowManager.removeView(view);
            // Cleared so that a later show can add a new view.
            view = null;
        }
    }
}
