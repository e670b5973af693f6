package com.renvivex.en.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.renvivex.en.App;

/**
 * Copies text to the system clipboard.
 */
public class ClipboardUtils {

    /**
     * Returns false when the device has no clipboard service.
     */
    public static boolean copy(String label, String text) {
        ClipboardManager manager = (ClipboardManager) App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null) {
            return false;
        }
        manager.setPrimaryClip(ClipData.newPlainText(label, text));
        return true;
    }
}
