/*
 * Reporting helpers for push and app-activation events, each a thin wrapper over DottingUtil or
 * Analyzer. Most methods drop the event when the key value is null or empty. onMsgArriveChl also
 * needs an opt-in preference. traceLog writes to PushBrowserService's crash-report trail instead
 * of the analytics channel.
 */
package com.qihoo.browser.pushmanager;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.qihoo.browser.launcher.LauncherApplication;
import com.qihoo.browser.util.DottingUtil;
import com.qihoo.sdk.report.Analyzer;

import java.util.HashMap;

public class PushDotting {

    /**
     * The three push-event methods differ only in the fixed int passed to onPushEvent (1, 3 and
     * 2), and none of them sends an extra map.
     */
    public static void onPushEventWhenPushArrive(String pushId) {
        if (pushId != null) {
        	DottingUtil.onPushEvent(pushId, 1, null);
        }
    }

    public static void onPushEventWhenPushShow(String pushId) {
        if (pushId != null) {
        	DottingUtil.onPushEvent(pushId, 3, null);
        }
    }

    public static void onPushEventWhenPushClick(String eventId) {
        if (eventId != null) {
            DottingUtil.onPushEvent(eventId, 2, null);
        }
    }

    /**
     * The null check is on pushId, not eventId; the event name is used as given.
     */
    public static void onPushEventForPushId(String eventId, String pushId) {
        if (pushId != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("pushId", pushId);
            DottingUtil.onEvent(eventId, map);
        }
    }

    public static void survivalFeedback(Context context) {
        Analyzer.survivalFeedback(context);
    }

    /**
     * Same single-entry map as onAppBeActived but under the event alliance_active_app; null or
     * empty names are skipped.
     */
    public static void onAppActive(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("appName", packageName);
            DottingUtil.onEvent("alliance_active_app", map);
        }
    }

    public static void onAppBeActived(String appName) {
        if (!TextUtils.isEmpty(appName)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("appName", appName);
            DottingUtil.onEvent("alliance_beactived_app", map);
        }
    }

    public static void onEvent(String eventName) {
    	DottingUtil.onEvent(eventName);
    }

    public static void onEvent(String eventName, HashMap<String, String> args) {
    	DottingUtil.onEvent(eventName, args);
    }

    public static void onError(String tag, String msg) {
    	DottingUtil.onError(LauncherApplication.getInstance(), tag, msg);
    }

    public static void onMsgArriveChl(String chl, String pushid) {
        try {
            LauncherApplication app = LauncherApplication.getInstance();
            // Defaults to false when the preference is missing or no application instance exists,
            // so arrivals are reported only when "key_dot_push_process_every" is set to true.
            boolean processAllPush = app != null ?
                    PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_dot_push_process_every", false):
                    false;
            if (processAllPush) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("pchl", chl);
                map.put("pushid", pushid);
                onEvent("Msg_Arrive_Chl", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void traceLog(String log) {
        // Shares addLoaderStep's reset above 1024 characters and its "phLoad" crash extra.
        PushBrowserService.addLoaderStep(log);
    }
}
