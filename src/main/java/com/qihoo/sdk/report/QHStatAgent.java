/*
 * Keeps one Analyzer in a static field, made on the first init from an AppConfig of that context
 * and key. Every event method reads it through the synchronized getter and returns quietly while
 * it is null. Otherwise it turns its arguments into the form Analyzer takes: a CustomEvent for
 * events and an error report for crash uploads.
 */
package com.qihoo.sdk.report;

import android.content.Context;

import net.renrira.dc.analytics.acquisition.event.CustomEvent;

import org.json.JSONObject;

import java.util.Map;

/**
 * Static front of the stats SDK. Calls go to the Analyzer of the app key given to init; calls made
 * before init are dropped.
 */
public class QHStatAgent {
    private static Analyzer analyzer;

    public static synchronized void init(Context context, String appKey) {
        // Only the first init takes effect; a later call with another app key keeps the first
        // Analyzer.
        if (analyzer == null) {
            analyzer = Analyzer.getInstance(new AppConfig(context, appKey));
        }
    }

    /**
     * Reading under the same class lock as init makes an Analyzer set on one thread visible to
     * callers on others.
     */
    private static synchronized Analyzer analyzer() {
        return analyzer;
    }

    public static boolean isLoggingEnabled() {
        return Analyzer.isLoggingEnabled();
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Analyzer a = analyzer();
        if (a != null) {
            a.onEvent(new CustomEvent(eventId, attributes, "1"));
        }
    }

    public static void onPushEvent(Context context, String source, int nid, String activity) {
        Analyzer a = analyzer();
        if (a != null) {
            a.onPushEvent(source, nid, activity);
        }
    }

    public static void onError(Context context, String errorInfo, String extraInfo) {
        Analyzer a = analyzer();
        // Errors also need a context, so onCrashUpload with a null context sends nothing.
        if (a != null && context != null) {
            a.onError(context, errorInfo, extraInfo);
        }
    }

    public static void onResume(Context context) {
        Analyzer a = analyzer();
        if (a != null) {
            a.onResume(context);
        }
    }

    public static void onPause(Context context) {
        Analyzer a = analyzer();
        if (a != null) {
            a.onPause(context);
        }
    }

    /**
     * A crash the crash handler uploaded is kept as an error report: the crash type as its info,
     * the extra fields and the data channel as its extra.
     */
    public static void onCrashUpload(Context context, String crashType, Map<String, String> extraInfo, int dataChannelType) {
        // A map {"type":"anr"} with channel 2 becomes the extra text
        // {"type":"anr","dataChannelType":2}.
        JSONObject extra = extraInfo == null ? new JSONObject() : new JSONObject(extraInfo);
        try {
            extra.put("dataChannelType", dataChannelType);
        } catch (Exception e) {
        }
        onError(context, crashType, extra.toString());
    }

    public static String getM2(Context context) {
        return Analyzer.getM2(context);
    }
}
