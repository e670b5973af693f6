/*
 * Serializable response whose data is a list of StageInfo; the list stays null until setData is
 * called.
 */
package com.renvivex.en.model;

import java.io.Serializable;
import java.util.List;

public class StageAndSubjectDataInfo extends HttpBaseInfo implements Serializable {
    private List<StageInfo> data;

    public List<StageInfo> getData() {
        return data;
    }

    public void setData(List<StageInfo> data) {
        this.data = data;
    }
}
