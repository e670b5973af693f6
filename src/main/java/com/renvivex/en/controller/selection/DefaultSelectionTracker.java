package com.renvivex.en.controller.selection;

import java.util.ArrayList;
import java.util.List;

/**
 * Single choice: selecting an item marks it selected and unmarks the item selected before.
 */
public class DefaultSelectionTracker implements AnswerStore {

    private static final int NO_POSITION = -1;

    private int selectedPosition = NO_POSITION;
    /**
     * The item last passed to select, which shows the selected position.
     */
    private AnswerItem selectedItem;
    private SelectChangedListener listener;

    @Override
    public void setItemCount(int count) {
        if (selectedPosition >= count) {
            changeSelection(NO_POSITION);
        }
    }

    @Override
    public void setOnSelectChangedListener(SelectChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void select(int position, AnswerItem item) {
        if (selectedItem != null && selectedItem != item) {
            selectedItem.setItemSelected(false);
        }
        item.setItemSelected(true);
        selectedItem = item;
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyChanged();
        }
    }

    @Override
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>();
        if (selectedPosition != NO_POSITION) {
            positions.add(selectedPosition);
        }
        return positions;
    }

    /**
     * Only the first position is kept, since one item can be selected.
     */
    @Override
    public void setSelectedPositions(List<Integer> positions) {
        changeSelection(positions.isEmpty() ? NO_POSITION : positions.get(0));
    }

    @Override
    public boolean isSelected(int position) {
        return selectedPosition != NO_POSITION && selectedPosition == position;
    }

    @Override
    public void clear() {
        changeSelection(NO_POSITION);
    }

    @Override
    public boolean isMultipleMode() {
        return false;
    }

    /**
     * Moves the selection without an item for the new position; the item showing the old one is
     * unmarked.
     */
    private void changeSelection(int position) {
        if (selectedPosition == position) {
            return;
        }
        if (selectedItem != null) {
            selectedItem.setItemSelected(false);
            selectedItem = null;
        }
        selectedPosition = position;
        notifyChanged();
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onSelectChanged(getSelectedPositions());
        }
    }
}
