package com.renvivex.en.model.js;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which button of the page's dialog was pressed (operation true for confirm), with the payload
 * and extra the page gave the dialog. Payload and extra are left out while null.
 */
public class DialogOperationParams extends BaseParams {
    private int id;
    private boolean operation;
    private JSONObject payload;
    private JSONObject extra;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isOperation() {
        return operation;
    }

    public void setOperation(boolean operation) {
        this.operation = operation;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public void setExtra(JSONObject extra) {
        this.extra = extra;
    }

    /**
     * Built with org.json, because payload and extra already are JSON objects.
     */
    @Override
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("operation", operation);
            object.putOpt("payload", payload);
            object.putOpt("extra", extra);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }
}
