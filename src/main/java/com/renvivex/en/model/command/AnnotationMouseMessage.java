/*
 * CommandMessage carrying one preformatted string.
 */
package com.renvivex.en.model.command;

public class AnnotationMouseMessage extends CommandMessage {
    private String mouseMessage;

    public String getMouseMessage() {
        return mouseMessage;
    }

    public void setMouseMessage(String mouseMessage) {
        this.mouseMessage = mouseMessage;
    }

    /**
     * Returns the stored string unchanged instead of building JSON from fields, so it yields null
     * until setMouseMessage is called.
     */
    @Override
    public String toJsonString() {
        return mouseMessage;
    }

}
