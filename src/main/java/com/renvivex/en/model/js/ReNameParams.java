package com.renvivex.en.model.js;

/**
 * The new name of a renamed item.
 */
public class ReNameParams extends BaseParams {
    private String newName;

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }
}
