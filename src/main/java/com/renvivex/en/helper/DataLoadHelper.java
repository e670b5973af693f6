/*
 * Shows a dimmed overlay with a centred spinner over the activity's content. The overlay is built
 * and attached on the first showLoading call, and later calls only make it visible again.
 * hideLoading keeps it attached for reuse, while release detaches it so that the next showLoading
 * builds a new one.
 */
package com.renvivex.en.helper;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A loading spinner laid over the activity's content; it takes the touches while shown.
 */
public class DataLoadHelper {

    private static final int SCRIM_COLOR = 0x33000000;

    private Activity activity;
    private FrameLayout loadingView;

    public DataLoadHelper(Activity activity) {
        this.activity = activity;
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = new FrameLayout(activity);
            loadingView.setBackgroundColor(SCRIM_COLOR);
            // Because the overlay is clickable, it takes every touch, so the views beneath can't
            // be tapped while it shows.
            loadingView.setClickable(true);
            ProgressBar progressBar = new ProgressBar(activity);
            loadingView.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // android.R.id.content is the activity's content root, so a MATCH_PARENT child added
            // there covers the whole content area.
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void release() {
        if (loadingView != null) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
            loadingView = null;
        }
    }
}
