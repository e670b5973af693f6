package com.renvivex.en.listener;

import android.view.View;

/**
 * Check state changes of CheckableImageButton and CheckableTextView.
 */
public interface OnCheckListener {
    void onCheckChanged(View view, boolean checked);
}
