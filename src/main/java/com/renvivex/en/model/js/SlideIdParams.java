/*
 * Parameters that carry a single slide identifier string, null until it is set.
 */
package com.renvivex.en.model.js;

public class SlideIdParams extends BaseParams {
    private String slideId;

    public String getSlideId() {
        return slideId;
    }

    public void setSlideId(String slideId) {
        this.slideId = slideId;
    }
}
