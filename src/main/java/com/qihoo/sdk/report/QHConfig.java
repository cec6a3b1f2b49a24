/*
 * Keeps the SDK's switches in static fields and the safe model flag in the private preferences
 * file qh_report_config. The getters return the static fields as they stand. The safe model flag
 * is the one setting read from disk, and it is read on every call, so Logger sees a change from
 * setSafeModel at its next check.
 */
package com.qihoo.sdk.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.sdk.report.abtest.ABTestListener;

/**
 * SDK-wide settings. The safe model flag is kept in a preferences file, so it holds across starts;
 * while it is on no device ids go into the header and nothing is uploaded.
 */
public class QHConfig {
    private static final String PREFS = "qh_report_config";
    private static final String KEY_SAFE = "safe_model";

    public enum Scope {
        Page
    }

    private static boolean enableIntegrateMode = false;
    private static ABTestListener abTestListener;
    private static boolean debugMode = false;
    private static boolean recorderMode = false;
    private static boolean manualMode = false;
    private static int performanceLevel = 0;
    private static String latitude;
    private static String longitude;
    private static String appKey;

    /**
     * Uses the application context, so every caller reaches the same file whatever Context it
     * passes.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context, String key) {
        // Only the key is kept; Logger.getHostAppKey reads it back through getAppKey.
        appKey = key;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static boolean getEnableIntegrateMode() {
        return enableIntegrateMode;
    }

    public static ABTestListener getABTestListener() {
        return abTestListener;
    }

    /**
     * Sets the flag only while nothing was chosen yet, so a later explicit choice is kept.
     */
    public static void setDefaultSafeModel(Context context, boolean safe) {
        SharedPreferences p = prefs(context);
        if (!p.contains(KEY_SAFE)) {
            // commit writes synchronously, so the default is on disk before the call returns.
            p.edit().putBoolean(KEY_SAFE, safe).commit();
        }
    }

    public static void setSafeModel(Context context, boolean safe) {
        prefs(context).edit().putBoolean(KEY_SAFE, safe).commit();
    }

    public static boolean isSafeModel(Context context) {
        // A null context and a flag never written both read as false, so uploads run until safe
        // model is turned on.
        return context != null && prefs(context).getBoolean(KEY_SAFE, false);
    }

    public static boolean isDebugMode(Context context) {
        return debugMode;
    }

    public static boolean isRecorderMode() {
        return recorderMode;
    }

    public static boolean isManualMode(Context context) {
        return manualMode;
    }

    public static boolean isPerformanceLevel(int level) {
        // Exact match only: with the level left at 0, isPerformanceLevel(1) is false.
        return performanceLevel == level;
    }

    public static String getLatitude() {
        return latitude;
    }

    public static String getLongitude() {
        return longitude;
    }
}
