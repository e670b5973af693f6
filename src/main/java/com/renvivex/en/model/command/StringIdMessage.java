package com.renvivex.en.model.command;

/**
 * A command that names its courseware by a string id.
 */
public class StringIdMessage extends CommandMessage {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
