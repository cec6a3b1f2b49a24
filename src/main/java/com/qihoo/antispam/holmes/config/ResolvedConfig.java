/*
 * Takes a snapshot of the settings once, at construction, into final fields. Only offlineMode and
 * collecting stay writable, as volatile flags read across threads, for example by TaskScheduler's
 * timer. The constructor throws NameNotFoundException only on the package lookup, which happens
 * only when no version code was given.
 */
package com.qihoo.antispam.holmes.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * The HolmesConfig completed from the package and the init options.
 */
public class ResolvedConfig {
    public final Context context;
    public final String appKey;
    public final String channel;
    public final String productId;
    public final String appVersion;
    public final String packageName;
    public final String sdkVersion;
    public final String buildVersion;
    public final boolean waitCloudConfig;
    public volatile boolean offlineMode;
    public volatile boolean collecting;

    public ResolvedConfig(Context context, HolmesConfig config, InitOptions options) throws PackageManager.NameNotFoundException {
        this.context = context;
        packageName = context.getPackageName();
        appKey = config.mAppkey;
        channel = config.mChannel;
        productId = config.mProductId;
        // A null or empty mAppVersionCode falls back to the installed versionCode, so 42 becomes
        // "42".
        if (TextUtils.isEmpty(config.mAppVersionCode)) {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersion = String.valueOf(info.versionCode);
        } else {
            appVersion = config.mAppVersionCode;
        }
        sdkVersion = options.sdkVersion;
        buildVersion = options.buildVersion;
        waitCloudConfig = config.mWaitCloudConfig;
    }
}
