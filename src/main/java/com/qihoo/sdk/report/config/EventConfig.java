/*
 * Increments a per-day event counter in the app key's events preference file.
 */
package com.qihoo.sdk.report.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.sdk.report.common.Logger;
import com.qihoo.sdk.report.common.MultiprocessSharedPreferences;

/**
 * Counts, per app key and day, how often a tracked event happened.
 */
public class EventConfig {
    public static synchronized void recordEvent(Context context, String appKey, String event) {
        SharedPreferences p = MultiprocessSharedPreferences.get(context, "qh_report_events_" + appKey);
        String key = Logger.getDateKey(context) + "_" + event;
        // The key joins the date key and the event, so date key D and event x give D_x and each
        // day counts from 0. The class lock stops two calls in this process from losing an
        // increment.
        p.edit().putLong(key, p.getLong(key, 0) + 1).apply();
    }
}
