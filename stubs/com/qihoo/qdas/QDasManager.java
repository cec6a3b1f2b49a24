// Stand-in for the QDAS statistics SDK of the push SDK: events and errors go to the log.
package com.qihoo.qdas;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class QDasManager {
    private static final String TAG = "QDas";

    public static void onRealtimeEvent(Context context, String key, HashMap<String, Object> params) {
        Log.i(TAG, "event " + key + " " + params);
    }

    public static void onError(Context context, Throwable e, String tag) {
        Log.e(TAG, tag, e);
    }
}
