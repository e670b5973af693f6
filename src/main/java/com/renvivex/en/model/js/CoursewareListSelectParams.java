/*
 * Parameters holding how many courseware entries are selected and how many exist in total; both
 * counts are stored as given, with no check that selected stays within total.
 */
package com.renvivex.en.model.js;

public class CoursewareListSelectParams extends BaseParams {
    private int selectedLength;
    private int totalLength;

    public int getSelectedLength() {
        return selectedLength;
    }

    public void setSelectedLength(int selectedLength) {
        this.selectedLength = selectedLength;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }
}
