/*
 * Keeps one store per app key and reads and writes its string settings in a preference file named
 * after that key. A store created with a null key looks up the host app key on every call, so it
 * follows whatever key Logger reports at that moment.
 */
package com.qihoo.sdk.report.config;

import android.content.Context;

import com.qihoo.sdk.report.common.Logger;
import com.qihoo.sdk.report.common.MultiprocessSharedPreferences;

import java.util.HashMap;

/**
 * One app key's stored settings (tags, user id, A/B case). A null key means the host app's key.
 */
public class SettingsStore {
    /**
     * Registry of stores, one per key. A null app key maps to an entry of its own.
     */
    private static final HashMap<String, SettingsStore> stores = new HashMap<>();
    private final String appKey;

    private SettingsStore(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized SettingsStore getInstance(String appKey) {
        SettingsStore s = stores.get(appKey);
        if (s == null) {
            s = new SettingsStore(appKey);
            stores.put(appKey, s);
        }
        return s;
    }

    private String file(Context context) {
        // For example, key abc uses the file qh_report_settings_abc.
        return "qh_report_settings_" + (appKey != null ? appKey : Logger.getHostAppKey(context));
    }

    public String get(Context context, String key, String def) {
        return MultiprocessSharedPreferences.get(context, file(context)).getString(key, def);
    }

    public void put(Context context, String key, String value) {
        // apply writes to disk asynchronously, but a get in this process right afterwards already
        // sees the new value.
        MultiprocessSharedPreferences.get(context, file(context)).edit().putString(key, value).apply();
    }
}
