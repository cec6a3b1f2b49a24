/*
 * Keeps one session id and page depth shared by all app keys, in a single preference file.
 * getSessionId creates and stores a random id when none is stored. reset, which SessionStats calls
 * on every new session, drops the id and zeroes the depth.
 */
package com.qihoo.sdk.report.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.sdk.report.common.MultiprocessSharedPreferences;

import java.util.UUID;

/**
 * The session and page depth across all app keys; a new session of any key starts a new one.
 */
public class GlobalStats {
    private static SharedPreferences prefs(Context context) {
        return MultiprocessSharedPreferences.get(context, "qh_report_global");
    }

    public static synchronized String getSessionId(Context context) {
        String sid = prefs(context).getString("gsid", null);
        if (sid == null) {
            sid = UUID.randomUUID().toString();
            // Stored synchronously, so later calls return this same id.
            prefs(context).edit().putString("gsid", sid).commit();
        }
        return sid;
    }

    public static long getDepth(Context context) {
        // Depth is 0 until it is set, and again after each reset.
        return prefs(context).getLong("gdepths", 0);
    }

    public static void setDepth(Context context, long depth) {
        prefs(context).edit().putLong("gdepths", depth).commit();
    }

    static synchronized void reset(Context context) {
        prefs(context).edit().remove("gsid").putLong("gdepths", 0).commit();
    }
}
