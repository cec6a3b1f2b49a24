// Stand-in for the analytics core's ActivityInfo (net.renrira.dc.analytics.acquisition.activity).
package net.renrira.dc.analytics.acquisition.activity;

import android.app.Activity;
import android.content.Context;

public class ActivityInfo {
    /** The class name of the activity given as context, else null. */
    public static String getActivityName(Context context) {
        return context instanceof Activity ? context.getClass().getName() : null;
    }
}
