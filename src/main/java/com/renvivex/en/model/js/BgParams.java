/*
 * Holds one background colour string; the inherited toJson turns it into JSON under the field's
 * own name.
 */
package com.renvivex.en.model.js;

/**
 * The page's background colour.
 */
public class BgParams extends BaseParams {
    private String backgroundColor;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
