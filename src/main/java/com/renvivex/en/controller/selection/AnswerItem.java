package com.renvivex.en.controller.selection;

/**
 * An item whose selected look is driven by an AnswerStore.
 */
public interface AnswerItem {

    void setItemSelected(boolean selected);

    boolean isItemSelected();
}
