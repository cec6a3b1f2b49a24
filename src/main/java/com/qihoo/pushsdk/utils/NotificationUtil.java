/*
 * Each open method builds the Intent for one destination and passes it to start. start adds
 * FLAG_ACTIVITY_NEW_TASK, attaches jumpData when it is present, and starts the activity, printing
 * and swallowing any failure.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushMessageModel;

/**
 * Where a clicked push leads (PushMessageModel.laterAction): 1 the app, 2 the app's activity named
 * by jumpTo, 3 the URL in jumpTo in the system browser. jumpData goes along as the "jumpData" extra.
 */
public class NotificationUtil {

    public static void openApp(Context context, PushMessageModel message) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent is null when the package has no launcher activity; nothing is started
        // then.
        if (intent != null) {
            start(context, intent, message);
        }
    }

    public static void openAppActivity(Context context, PushMessageModel message) {
        // An empty or null jumpTo starts nothing.
        if (!TextUtils.isEmpty(message.jumpTo)) {
            start(context, new Intent().setClassName(context, message.jumpTo), message);
        }
    }

    public static void openSystemWeb(Context context, PushMessageModel message) {
        if (!TextUtils.isEmpty(message.jumpTo)) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(message.jumpTo)), message);
        }
    }

    private static void start(Context context, Intent intent, PushMessageModel message) {
        // Needed because context may be an application or service context, and starting an
        // activity from one without this flag fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(message.jumpData)) {
            intent.putExtra("jumpData", message.jumpData);
        }
        // Catches, for example, ActivityNotFoundException when jumpTo names no activity or no app
        // handles the URL.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
