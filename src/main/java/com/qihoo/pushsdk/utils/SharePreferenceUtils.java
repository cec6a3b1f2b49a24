/*
 * A lazily created, process-wide singleton over the "qpush_sdk" preferences file. It reads and
 * writes an OPPO push version code and stores the vendor device token.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {
    private static volatile SharePreferenceUtils instance;

    private final SharedPreferences prefs;

    private SharePreferenceUtils(Context context) {
        // Holds the application context, never the caller's activity. Only the first caller's
        // context is ever used.
        prefs = context.getApplicationContext().getSharedPreferences("qpush_sdk", Context.MODE_PRIVATE);
    }

    public static SharePreferenceUtils getInstance(Context context) {
        // Double-checked locking: the volatile field lets later callers skip the lock once the
        // instance exists.
        if (instance == null) {
            synchronized (SharePreferenceUtils.class) {
                if (instance == null) {
                    instance = new SharePreferenceUtils(context);
                }
            }
        }
        return instance;
    }

    public int getOppoPushVersionCode() {
        // Returns 0 when no version code has been saved yet.
        return prefs.getInt("oppo_push_version_code", 0);
    }

    public void setOppoPushVersionCode(int versionCode) {
        // apply writes to disk in the background, but the new value is readable from prefs at
        // once.
        prefs.edit().putInt("oppo_push_version_code", versionCode).apply();
    }

    public void setManufacturerDeviceToken(String token) {
        prefs.edit().putString("manufacturer_device_token", token).apply();
    }
}
