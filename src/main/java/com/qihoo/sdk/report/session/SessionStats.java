/*
 * Tracks one app key's session in its counter preference file: session id, start and end time,
 * accumulated duration, page depth, referer, and total and per-day session counts. recordResume
 * starts a new session only when none exists or when the gap since the stored end time is over 30
 * seconds. saveEndTime and saveSession keep EndTime current so that this gap can be measured.
 * Starting a session also resets GlobalStats and marks the day's start in ReportPolicy.
 */
package com.qihoo.sdk.report.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.sdk.report.common.Logger;
import com.qihoo.sdk.report.common.MultiprocessSharedPreferences;
import com.qihoo.sdk.report.common.PreferenceUtil;
import com.qihoo.sdk.report.config.ReportPolicy;

import java.util.UUID;

/**
 * One app key's sessions. A resume more than 30 seconds after the last pause starts a new
 * session: new id, page depth and referer reset, session counts up.
 */
public class SessionStats {
    /**
     * 30 seconds in milliseconds.
     */
    static final long SESSION_GAP = 30 * 1000L;

    private static SharedPreferences prefs(Context context, String appKey) {
        return MultiprocessSharedPreferences.get(context, PreferenceUtil.appFile(appKey));
    }

    public static synchronized void recordResume(Context context, String appKey, String activityName, long openTime) {
        SharedPreferences p = prefs(context, appKey);
        long lastEnd = p.getLong("EndTime", 0);
        // With end 100000 and resume 125000 the gap is 25000, within 30000, so the session
        // continues; a resume at 131000 starts a new one. A stored end of 0 makes any later open
        // time start a new session.
        if (p.getString("sid", null) != null && openTime - lastEnd <= SESSION_GAP) {
            return;
        }
        String today = Logger.getDateKey(context);
        // The day's count restarts from 0 when the stored day key differs from today.
        long todaySessions = today.equals(p.getString("TodayKey", null)) ? p.getLong("TodaySession", 0) : 0;
        // One commit writes all the session fields together. recordResume does not reset Duration.
        p.edit().putString("sid", UUID.randomUUID().toString())
                .putLong("StartTime", openTime)
                .putLong("depth", 0)
                .remove("referer")
                .putLong("TotalSession", p.getLong("TotalSession", 0) + 1)
                .putString("TodayKey", today)
                .putLong("TodaySession", todaySessions + 1)
                .commit();
        GlobalStats.reset(context);
        ReportPolicy.mark(context, today, ReportPolicy.DateKey.StartDate.name());
        Logger.logInfo("Session", "new session of " + appKey + " at " + activityName);
    }

    public static void saveEndTime(Context context, String appKey, long endTime) {
        // commit writes synchronously, so a later resume reads this end time.
        prefs(context, appKey).edit().putLong("EndTime", endTime).commit();
    }

    /** Adds the activity's time to the session's duration. */
    public static synchronized void saveSession(Context context, String appKey, String name, long duration, long endTime) {
        SharedPreferences p = prefs(context, appKey);
        // Reading and writing inside one synchronized method keeps concurrent saves in this
        // process adding up.
        p.edit().putLong("Duration", p.getLong("Duration", 0) + duration).putLong("EndTime", endTime).commit();
    }

    public static String getReferer(Context context, String appKey) {
        return prefs(context, appKey).getString("referer", null);
    }

    public static void setReferer(Context context, String appKey, String referer) {
        prefs(context, appKey).edit().putString("referer", referer).commit();
    }

    public static long getPageDepth(Context context, String appKey) {
        return prefs(context, appKey).getLong("depth", 0);
    }

    public static void setPageDepth(Context context, String appKey, long depth) {
        prefs(context, appKey).edit().putLong("depth", depth).commit();
    }

    public static String getSessionId(Context context, String appKey) {
        return prefs(context, appKey).getString("sid", null);
    }
}
