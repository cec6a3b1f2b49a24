/*
 * Changes the intent in place: FLAG_ACTIVITY_NEW_TASK is added for any non-Activity context, a
 * null context included, and a null intent is ignored.
 */
package com.qihoo.browser.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Readies an intent for a start from the given context: a start from outside an activity
 * (application or service context) needs a new task.
 */
public class IntentRouter {

    public static void route(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }
}
