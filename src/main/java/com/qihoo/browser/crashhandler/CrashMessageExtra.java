/*
 * Holds a process-wide registry of extras guarded by its own lock. UncaughtHandler copies it into
 * each new crash.
 */
package com.qihoo.browser.crashhandler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key/values added to every crash saved after they are registered; a later value replaces the
 * earlier one.
 */
public class CrashMessageExtra {
    private static final Map<String, String> extras = new LinkedHashMap<>();

    public static void register(String key, String value) {
        synchronized (extras) {
            extras.put(key, value);
        }
    }

    /**
     * Returns a snapshot, so the caller can iterate without holding the lock while register runs
     * on other threads.
     */
    static Map<String, String> getAll() {
        synchronized (extras) {
            return new LinkedHashMap<>(extras);
        }
    }
}
