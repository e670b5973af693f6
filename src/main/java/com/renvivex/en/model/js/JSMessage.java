package com.renvivex.en.model.js;

/**
 * A message posted by the web page, named by its id.
 */
public class JSMessage extends BaseParams {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
