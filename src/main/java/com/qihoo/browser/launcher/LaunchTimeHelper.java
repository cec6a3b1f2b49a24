/*
 * Stamps an intent with the boot-relative start time, using elapsedRealtime so wall-clock changes
 * don't skew launch timing.
 */
package com.qihoo.browser.launcher;

import android.content.Intent;
import android.os.SystemClock;

public class LaunchTimeHelper {
    public static void putStartTimestamp(Intent intent) {
        try {
            intent.putExtra("com.qihoo.browser.start_timestamp", SystemClock.elapsedRealtime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
