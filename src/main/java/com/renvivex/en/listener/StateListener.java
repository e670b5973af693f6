package com.renvivex.en.listener;

/**
 * Load and teach-mode state of a courseware screen, reported by CoursewareController and
 * ProgressWebView.
 */
public interface StateListener {
    void onExitTeachMode(boolean quick, boolean withAnim);

    void onVersionChanged(int version);

    void reloadIfNotRendered();

    void onProgressChanged(int progress);

    void onLoadStart();

    boolean isDataLoaded();
}
