/*
 * Reads strings and longs from the SDK's preference files. getString takes a file name as given,
 * while getLong always reads the per-app-key counter file.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;

public class PreferenceUtil {
    /** The preference file of one app key's counters. */
    public static String appFile(String appKey) {
        // For example, app key abc gives the file qh_report_app_abc. SessionStats keeps its
        // session fields in this same file.
        return "qh_report_app_" + appKey;
    }

    public static String getString(Context context, String file, String key, String def) {
        return MultiprocessSharedPreferences.get(context, file).getString(key, def);
    }

    public static long getLong(Context context, String appKey, String key, long def) {
        return MultiprocessSharedPreferences.get(context, appFile(appKey)).getLong(key, def);
    }
}
