package com.renvivex.en.controller.selection;

import java.util.List;

/**
 * Keeps which positions of a list of AnswerItems are selected.
 */
public interface AnswerStore {

    /**
     * Selected positions at or beyond the new count are dropped.
     */
    void setItemCount(int count);

    void setOnSelectChangedListener(SelectChangedListener listener);

    /**
     * Records a click on the item at position.
     */
    void select(int position, AnswerItem item);

    /**
     * Selected positions in ascending order; empty when nothing is selected.
     */
    List<Integer> getSelectedPositions();

    void setSelectedPositions(List<Integer> positions);

    boolean isSelected(int position);

    void clear();

    boolean isMultipleMode();

    interface SelectChangedListener {
        void onSelectChanged(List<Integer> selectedPositions);
    }
}
