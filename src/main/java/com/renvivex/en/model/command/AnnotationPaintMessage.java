package com.renvivex.en.model.command;

/**
 * The annotation pen style: a colour string as the page uses it and a line width.
 */
public class AnnotationPaintMessage extends CommandMessage {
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
