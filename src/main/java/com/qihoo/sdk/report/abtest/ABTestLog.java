/*
 * Only debug obeys the volatile enabled switch, which ABTestInstanceImpl.init sets; warn and error
 * always reach logcat under the tag ABTest.
 */
package com.qihoo.sdk.report.abtest;

import android.util.Log;

public class ABTestLog {
    private static final String TAG = "ABTest";
    static volatile boolean enabled = false;

    public static void debug(String msg) {
        if (enabled) Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
