/*
 * Static pass-throughs to QHStatAgent. Most take the application context from LauncherApplication,
 * while onError, onErrorSafe, onResume and onPause use the context the caller passes. Only
 * initAsync hands APP_KEY to the SDK, and the other methods do not check whether it has run.
 */
package com.qihoo.browser.util;

import android.app.Activity;
import android.content.Context;

import com.qihoo.browser.launcher.LauncherApplication;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.Map;

/**
 * The app's entry to the stats SDK: every call goes to QHStatAgent under the app's key.
 */
public class DottingUtil {
    public static final String APP_KEY = "YOUR_STATS_APP_KEY";

    /**
     * The SDK is set up on a background thread, so the caller's onCreate is not held up.
     */
    public static void initAsync() {
        // The context is read on the calling thread; only the SDK call moves to the new thread.
        final Context context = LauncherApplication.getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                QHStatAgent.init(context, APP_KEY);
            }
        }, "DottingInit").start();
    }

    public static void onEvent(String eventId) {
        QHStatAgent.onEvent(LauncherApplication.getInstance(), eventId);
    }

    public static void onEvent(String eventId, Map<String, String> attributes) {
        QHStatAgent.onEvent(LauncherApplication.getInstance(), eventId, attributes);
    }

    public static void onPushEvent(String pushId, int action, String activity) {
        QHStatAgent.onPushEvent(LauncherApplication.getInstance(), pushId, action, activity);
    }

    public static void onError(Context context, String errorInfo, String extraInfo) {
        QHStatAgent.onError(context, errorInfo, extraInfo);
    }

    public static void onErrorSafe(Context context, Throwable error, String extraInfo) {
        try {
            // The error is sent as its full stack trace text, and any Throwable from reporting it
            // is swallowed, so reporting never raises a new error.
            QHStatAgent.onError(context, android.util.Log.getStackTraceString(error), extraInfo);
        } catch (Throwable ignored) {
        }
    }

    public static void onResume(Activity activity) {
        QHStatAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        QHStatAgent.onPause(activity);
    }

    public static void onCrashUpload(String crashType, Map<String, String> extraInfo, int dataChannelType) {
        QHStatAgent.onCrashUpload(LauncherApplication.getInstance(), crashType, extraInfo, dataChannelType);
    }
}
