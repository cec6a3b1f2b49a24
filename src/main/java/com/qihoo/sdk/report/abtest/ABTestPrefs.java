/*
 * Names each app key's file qh_abtest_ plus the key, so keys never share state; a null key gives
 * the file qh_abtest_null.
 */
package com.qihoo.sdk.report.abtest;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One app key's A/B-test state in a preferences file.
 */
public class ABTestPrefs {
    static SharedPreferences prefs(Context context, String appKey) {
        return context.getApplicationContext().getSharedPreferences("qh_abtest_" + appKey, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String appKey, String key, String def) {
        return prefs(context, appKey).getString(key, def);
    }
}
