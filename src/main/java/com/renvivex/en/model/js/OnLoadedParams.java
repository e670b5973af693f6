package com.renvivex.en.model.js;

/**
 * Sent when the courseware page has loaded; ratio is its height divided by its width.
 */
public class OnLoadedParams extends BaseParams {
    private float ratio;

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
