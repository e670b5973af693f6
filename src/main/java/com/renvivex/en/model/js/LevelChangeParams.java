/*
 * Parameters carrying a single top flag, which is false until set.
 */
package com.renvivex.en.model.js;

public class LevelChangeParams extends BaseParams {
    private boolean isTop;

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }
}
