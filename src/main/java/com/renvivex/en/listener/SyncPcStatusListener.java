/*
 * Callbacks for courseware updates from the PC: list loads and refreshes, single entries changed
 * at an index, courseware start and close, and slide index, load, update and close events, each
 * keyed by courseware id.
 */
package com.renvivex.en.listener;

import com.renvivex.en.model.command.CourseWareListMessage.CourseWareData;
import com.renvivex.en.model.courseware.StartCourseWareInfo;

import java.util.List;

/**
 * What the PC reports about its coursewares, passed on by ConnectService.
 */
public interface SyncPcStatusListener {
    void onCoursewareListLoaded(List<CourseWareData> list);

    void onCoursewareListRefreshed(List<CourseWareData> list);

    void onCoursewareItemChanged(CourseWareData data, int index);

    void onCoursewareStarted(int type, StartCourseWareInfo info);

    void onSlideIndexChanged(String coursewareId, int index, String slideId);

    void onSlideClosed(String coursewareId);

    void onSlideLoaded(String coursewareId);

    void onSlideUpdated(String coursewareId, String data);

    void onCoursewareClosed(String coursewareId);
}
