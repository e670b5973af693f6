package com.renvivex.en.model.js;

/**
 * Sent when a courseware group has loaded; isEmpty says whether it holds nothing.
 */
public class GroupLoadedParams extends BaseParams {
    private boolean isEmpty;

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }
}
