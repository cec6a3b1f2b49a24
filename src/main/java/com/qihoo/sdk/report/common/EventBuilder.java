/*
 * Builds the JSON of one event with short keys, reading the session id from SessionStats at build
 * time.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;

import com.qihoo.sdk.report.session.SessionStats;

import net.renrira.dc.analytics.Config;

import org.json.JSONObject;

import java.util.Map;

public class EventBuilder {
    /**
     * One event record: id, type, attributes, value, time and the app key's current session.
     */
    public static JSONObject build(Context context, String appKey, String eventId, String eventType, Map values,
                                   String title, Config.AbTest abTest, long ts) {
        JSONObject obj = new JSONObject();
        JsonUtil.put(obj, "id", eventId);
        JsonUtil.put(obj, "ty", eventType);
        // JsonUtil.put drops a null value, so an event without attributes has no attr key.
        JsonUtil.put(obj, "attr", values == null ? null : new JSONObject(values));
        JsonUtil.put(obj, "uv", title);
        JsonUtil.put(obj, "ts", ts);
        JsonUtil.put(obj, "sid", SessionStats.getSessionId(context, appKey));
        // abt and ab appear only when a test is given.
        if (abTest != null) {
            JsonUtil.put(obj, "abt", abTest.testId);
            JsonUtil.put(obj, "ab", abTest.groupId);
        }
        return obj;
    }
}
