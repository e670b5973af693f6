/*
 * Keeps the selected positions of a multiple-choice list in sorted order and tells one listener
 * about every real change, passing it a fresh copy of the positions. select reads the item's own
 * selected flag and does not flip any state, so the caller must toggle the item first.
 * setItemCount drops positions that fall past a shrunk list.
 */
package com.renvivex.en.controller.selection;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Multiple choice: each item is selected or not on its own. The caller toggles an item's look
 * and then passes it to select, which records the item's state for its position.
 */
public class MultiAnswerStore implements AnswerStore {

    /**
     * Kept sorted so setItemCount can find the highest position with last() and clear the
     * out-of-range tail in one step.
     */
    private final TreeSet<Integer> selectedPositions = new TreeSet<>();
    private SelectChangedListener listener;

    @Override
    public void setItemCount(int count) {
        // Example: positions {1, 4, 6} and count 5 give tailSet(5) = {6}, which leaves {1, 4}; a
        // count that drops nothing sends no notification.
        if (!selectedPositions.isEmpty() && selectedPositions.last() >= count) {
            selectedPositions.tailSet(count).clear();
            notifyChanged();
        }
    }

    @Override
    public void setOnSelectChangedListener(SelectChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void select(int position, AnswerItem item) {
        boolean changed;
        // add and remove return false when the position is already in that state, so a repeated
        // call notifies no one.
        if (item.isItemSelected()) {
            changed = selectedPositions.add(position);
        } else {
            changed = selectedPositions.remove(position);
        }
        if (changed) {
            notifyChanged();
        }
    }

    @Override
    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(selectedPositions);
    }

    @Override
    public void setSelectedPositions(List<Integer> positions) {
        // Replaces the whole set and notifies even when the new positions equal the old ones;
        // duplicates in the list collapse to one.
        selectedPositions.clear();
        selectedPositions.addAll(positions);
        notifyChanged();
    }

    @Override
    public boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    @Override
    public void clear() {
        if (!selectedPositions.isEmpty()) {
            selectedPositions.clear();
            notifyChanged();
        }
    }

    @Override
    public boolean isMultipleMode() {
        return true;
    }

    private void notifyChanged() {
        if (listener != null) {
            // The listener gets a copy, so changing that list does not touch the store.
            listener.onSelectChanged(getSelectedPositions());
        }
    }
}
