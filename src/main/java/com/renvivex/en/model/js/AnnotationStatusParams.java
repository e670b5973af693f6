package com.renvivex.en.model.js;

/**
 * The page's annotation state: type "start" while writing, another value otherwise.
 */
public class AnnotationStatusParams extends BaseParams {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
