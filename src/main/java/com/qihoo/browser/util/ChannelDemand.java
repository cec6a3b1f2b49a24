/*
 * True only while the first install time is known (above 0) and less than seven days (604,800,000
 * ms) back.
 */
package com.qihoo.browser.util;

import android.content.Context;

/**
 * Channel terms: for a period after the first install the browser plugin keeps the version that
 * shipped with the app.
 */
public class ChannelDemand {
    private static final long INSTALL_LIMIT_MS = 7L * 24 * 60 * 60 * 1000;

    public static boolean isInstallTimeWithinLimit(Context context) {
        long installTime = PackageTimeUtils.getInstallTime(context);
        return installTime > 0 && System.currentTimeMillis() - installTime < INSTALL_LIMIT_MS;
    }
}
