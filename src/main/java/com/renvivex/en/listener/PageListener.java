package com.renvivex.en.listener;

/**
 * Page position of the taught courseware, reported by CoursewareController.
 */
public interface PageListener {
    /**
     * Reports the page count; the screen enters teach mode on it, without animation when quick.
     */
    void onPagesChanged(int currentPage, int total, boolean quick);

    void onPageChanged(int page);
}
