/*
 * Holds one application context for the SDK, the AppConfig registered per app key, and one
 * ContextHolder per app key carrying the version name it reports. The first non-null context
 * passed to init, getInstance or setConfig becomes the stored one, while setContext replaces it
 * unconditionally. refresh copies the installed package's version name into every holder created
 * so far.
 */
package com.qihoo.sdk.report.config;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.qihoo.sdk.report.AppConfig;

import java.util.HashMap;
import java.util.TimeZone;

/**
 * The application context and, per app key, its config and the version it reports.
 */
public class ContextHolder {
    /**
     * Always stored as the application context, so the static field does not keep an activity
     * alive.
     */
    private static volatile Context context;
    private static final HashMap<String, AppConfig> configs = new HashMap<>();
    private static final HashMap<String, ContextHolder> holders = new HashMap<>();

    private String versionName;

    /**
     * An unseen app key gets a new holder on first request. A null key is a valid HashMap key and
     * gets one holder of its own.
     */
    public static synchronized ContextHolder getInstance(Context ctx, String appKey) {
        init(ctx);
        ContextHolder h = holders.get(appKey);
        if (h == null) {
            h = new ContextHolder();
            holders.put(appKey, h);
        }
        return h;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    /** The log level the server config asks of this app. */
    public int getLevel() {
        // Without a stored context this is 0, the same as ConfigManager's default level.
        return context == null ? 0 : ConfigManager.getLogLevel(context);
    }

    public static synchronized void setConfig(AppConfig config) {
        configs.put(config.getAppKey(), config);
        init(config.getContext());
    }

    public static void setContext(Context ctx) {
        if (ctx != null) context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void init(Context ctx) {
        if (context == null) setContext(ctx);
    }

    public static synchronized AppConfig getAppConfig(String appKey) {
        return configs.get(appKey);
    }

    public static ContextHolder getAppInfo(Context ctx, String appKey) {
        return getInstance(ctx, appKey);
    }

    /** Re-reads the installed version for every app key (it may change on update). */
    public static synchronized void refresh(Context ctx) {
        try {
            // Any failure to read the package info leaves every version name as it was.
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            for (ContextHolder h : holders.values()) {
                h.versionName = pi.versionName;
            }
        } catch (Throwable e) {
        }
    }

    public static float getTimeZoneOffset() {
        // getOffset gives milliseconds at this instant, including daylight saving. Dividing by
        // 3600000 gives hours, for example 19800000 ms becomes 5.5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
    }
}
