/*
 * Stores timestamps in one shared preference file, under keys built from a mark name and a date
 * key.
 */
package com.qihoo.sdk.report.config;

import android.content.Context;

import com.qihoo.sdk.report.common.MultiprocessSharedPreferences;

/**
 * Per-day marks: when the SDK first started and last sent data on a date key.
 */
public class ReportPolicy {
    private static final String PREFS = "qh_report_policy";

    public enum DateKey {
        StartDate, LastSendDate
    }

    public static boolean hasKey(Context context, String dateKey, String key) {
        // A mark is stored as key_dateKey, for example StartDate_D. So hasKey is true only for a
        // date that has been marked.
        return MultiprocessSharedPreferences.get(context, PREFS).contains(key + "_" + dateKey);
    }

    public static void mark(Context context, String dateKey, String key) {
        // The value is the current time in ms, but hasKey checks only whether the key is present.
        // Marking again overwrites the value.
        MultiprocessSharedPreferences.get(context, PREFS).edit().putLong(key + "_" + dateKey, System.currentTimeMillis()).apply();
    }
}
