/*
 * Reads the app's version, label and channel once, in the constructor, through the package
 * manager; the getters only hand back what was found. Each lookup can fail on its own and then
 * leaves its fields null or 0, so callers must allow for nulls. With a null context nothing is
 * read at all.
 */
package com.qihoo.sdk.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's identity as the stats SDK reports it: key, channel (manifest meta-data DC_CHANNEL) and
 * package version.
 */
public class AppConfig {
    private final Context context;
    private final String appKey;
    private String channel;
    private String versionName;
    private int versionCode;
    private String appName;

    public AppConfig(Context context, String appKey) {
        // Only the application context is kept, so an activity passed in is not held by this
        // object.
        this.context = context == null ? null : context.getApplicationContext();
        this.appKey = appKey;
        if (this.context == null) {
            return;
        }
        PackageManager pm = this.context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(this.context.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
        } catch (Throwable e) {
        }
        try {
            // A second, separate lookup, so a failed version read does not also lose the label and
            // channel.
            ApplicationInfo ai = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            appName = String.valueOf(ai.loadLabel(pm));
            if (ai.metaData != null && ai.metaData.get("DC_CHANNEL") != null) {
                // String.valueOf turns a numeric meta-data value such as 1001 into "1001"; without
                // the entry the channel stays null.
                channel = String.valueOf(ai.metaData.get("DC_CHANNEL"));
            }
        } catch (Throwable e) {
        }
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getChannel() {
        return channel;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return context == null ? null : context.getPackageName();
    }

    public String getClientVersion() {
        return versionName;
    }
}
