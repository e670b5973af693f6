package com.renvivex.en.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.renvivex.log.loglib.Logger;

import java.lang.reflect.Type;

/**
 * JSON through Gson: field names are the keys. Text that cannot be read as the asked type gives
 * null.
 */
public class JsonUtil {

    private static final String TAG = "JsonUtil";

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.error(TAG, "cannot read " + type.getSimpleName() + " from " + json, e);
            return null;
        }
    }

    /**
     * For generic types, e.g. new TypeToken&lt;DialogParams&lt;JsonElement&gt;&gt;(){}.getType().
     */
    public static <T> T fromJsonByType(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.error(TAG, "cannot read " + type + " from " + json, e);
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
