package com.renvivex.en.model.js;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notice to the web page: its id and, when set, a payload.
 */
public class NoticeWebParams extends BaseParams {
    private int id;
    private JSONObject payload;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }

    /**
     * Built with org.json, because the payload already is a JSON object.
     */
    @Override
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.putOpt("payload", payload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }
}
