package com.renvivex.en.model.js;

/**
 * The pen colour and line width for the page's annotation.
 */
public class AnnotationPaintParams extends BaseParams {
    private String color;
    private int width;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
