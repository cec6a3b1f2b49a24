/*
 * Callers write into JSON without try blocks; a null object or key does nothing, and a value that
 * put rejects is silently left out.
 */
package com.qihoo.sdk.report.common;

import org.json.JSONObject;

/**
 * JSON writes that never throw. put drops the key for a null value; set keeps it as JSON null.
 */
public class JsonUtil {
    public static void put(JSONObject obj, String key, Object value) {
        if (obj == null || key == null) return;
        try {
            obj.put(key, value);
        } catch (Throwable e) {
        }
    }

    public static void set(JSONObject obj, String key, Object value) {
        put(obj, key, value == null ? JSONObject.NULL : value);
    }
}
