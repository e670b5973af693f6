package com.renvivex.en.util;

import com.renvivex.en.AccountManager;
import com.renvivex.log.loglib.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app's usage tracking. Its service here is the log: every event is written through Logger
 * with its properties and the properties set with setProperty.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    private static final Map<String, Object> properties = Collections.synchronizedMap(new TreeMap<String, Object>());

    public static void trackEvent(String name) {
        trackEvent(name, Collections.<String, Object>emptyMap());
    }

    public static void trackEvent(String name, String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        trackEvent(name, params);
    }

    public static void trackEvent(String name, Map<String, Object> params) {
        Map<String, Object> all;
        synchronized (properties) {
            all = new TreeMap<>(properties);
        }
        all.putAll(params);
        Logger.info(TAG, "event " + name + " " + all);
    }

    /**
     * Sets a property that goes with every later event.
     */
    public static void setProperty(String key, Object value) {
        properties.put(key, value);
        Logger.info(TAG, "property " + key + "=" + value);
    }

    /**
     * Marks the logged-in user as the one later events belong to.
     */
    public static void onLogin() {
        String uid = AccountManager.getInstance().getUserInfo().getUid();
        properties.put("$uid", uid);
        Logger.info(TAG, "login " + uid);
    }

    /**
     * Events are written as they are tracked, so nothing is held back; this records the call.
     */
    public static void flush() {
        Logger.info(TAG, "flush");
    }
}
