/*
 * Both getters read this package's PackageInfo with no flags; when the lookup fails, they get null
 * and return 0.
 */
package com.qihoo.browser.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * First install and last update time of this package, 0 when unknown.
 */
public class PackageTimeUtils {
    public static long getInstallTime(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.firstInstallTime : 0;
    }

    public static long getLastUpdateTime(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.lastUpdateTime : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Any exception, including a missing package or a dead package manager, reads as
            // unknown.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
