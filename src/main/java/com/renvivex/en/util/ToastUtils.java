/*
 * Shows a short toast, either from a string resource with the caller's context or from a message
 * with the application context.
 */
package com.renvivex.en.util;

import android.content.Context;
import android.widget.Toast;

import com.renvivex.en.App;

/**
 * Short toasts, shown from the main thread.
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(String message) {
        Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
