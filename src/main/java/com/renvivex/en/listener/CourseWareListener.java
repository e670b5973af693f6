package com.renvivex.en.listener;

import com.renvivex.en.model.command.CourseWareListMessage;

import java.util.List;

/**
 * Changes of the PC's open courseware list, as CourseWareHelper reports them.
 */
public interface CourseWareListener {
    void onListRefreshed(List<CourseWareListMessage.CourseWareData> datas);

    void onListDataChange(CourseWareListMessage.CourseWareData data, int pos);
}
