package com.renvivex.en.model.js;

import com.renvivex.en.util.JsonUtil;

/**
 * Parameters handed to the web page; toJson gives the JSON text with field names as keys.
 */
public class BaseParams {

    public String toJson() {
        return JsonUtil.toJson(this);
    }
}
