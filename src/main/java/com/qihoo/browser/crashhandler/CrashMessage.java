/*
 * Converts a crash between its JSON text and a flat string map. fromJson reads the fixed keys into
 * fields and keeps every other key as an extra. toMap writes the extras out first and the fixed
 * fields after them.
 */
package com.qihoo.browser.crashhandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One crash as saved in a ".stacktrace" file: fixed fields plus the registered extras, all flat in
 * one JSON object.
 */
public class CrashMessage {
    private static final String STACK = "crash_stack";
    private static final String THREAD = "crash_thread";
    private static final String TIME = "crash_time";
    private static final String START_TIME = "start_time";
    private static final String APP_KEY = "app_key";
    private static final String CHANNEL_ID = "channel_id";
    private static final String VERSION = "version";
    private static final String SUB_CHANNEL = "sub_channel";
    private static final String FILE_NAME = "file_name";
    private static final String KEY = "key";
    /**
     * Keys that fromJson reads into fields. Any key not listed here ends up in extras instead, so
     * a new fixed field must be added here as well as in fromJson and toMap.
     */
    private static final List<String> FIELDS = Arrays.asList(STACK, THREAD, TIME, START_TIME,
            APP_KEY, CHANNEL_ID, VERSION, SUB_CHANNEL, FILE_NAME, KEY);

    String fileName;
    String stackTrace;
    String threadName;
    long crashTime;
    long startTime;
    String appKey;
    String channelId;
    String version;
    String subChannel;
    String key;
    /**
     * Insertion-ordered. It is filled from CrashMessageExtra when a crash is built, and from
     * unknown JSON keys when one is read back.
     */
    final Map<String, String> extras = new LinkedHashMap<>();

    public CrashMessage(String fileName) {
        this.fileName = fileName;
    }

    public static CrashMessage fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // An absent optional string becomes null rather than empty, so a missing file name or
        // thread stays distinct from an empty one.
        CrashMessage message = new CrashMessage(object.optString(FILE_NAME, null));
        // Unlike the others, the stack falls back to an empty string when its key is absent, and
        // the two times fall back to 0.
        message.stackTrace = object.optString(STACK);
        message.threadName = object.optString(THREAD, null);
        message.crashTime = object.optLong(TIME);
        message.startTime = object.optLong(START_TIME);
        message.appKey = object.optString(APP_KEY, null);
        message.channelId = object.optString(CHANNEL_ID, null);
        message.version = object.optString(VERSION, null);
        message.subChannel = object.optString(SUB_CHANNEL, null);
        message.key = object.optString(KEY, null);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            // Extras come back as strings whatever their JSON type, so the number 5 is kept as
            // "5".
            if (!FIELDS.contains(name)) {
                message.extras.put(name, object.optString(name));
            }
        }
        return message;
    }

    public Map<String, String> toMap() {
        // Extras go in first so the fixed fields written after them win: an extra registered under
        // "version" is replaced by the message's own version. The copy is a plain HashMap, so the
        // order of the extras is lost, and absent fields are stored as null values.
        Map<String, String> map = new HashMap<>(extras);
        map.put(FILE_NAME, fileName);
        map.put(STACK, stackTrace);
        map.put(THREAD, threadName);
        map.put(TIME, String.valueOf(crashTime));
        map.put(START_TIME, String.valueOf(startTime));
        map.put(APP_KEY, appKey);
        map.put(CHANNEL_ID, channelId);
        map.put(VERSION, version);
        map.put(SUB_CHANNEL, subChannel);
        map.put(KEY, key);
        return map;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    /**
     * Stored as an extra rather than a field, so it round-trips through fromJson under the
     * "processType" key.
     */
    public void setProcessType(String processType) {
        extras.put("processType", processType);
    }
}
