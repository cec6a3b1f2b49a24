/*
 * Records today's StartDate mark in ReportPolicy and logs the app key.
 */
package com.qihoo.sdk.report.config;

import android.content.Context;

import com.qihoo.sdk.report.AppConfig;
import com.qihoo.sdk.report.common.Logger;

/**
 * Marks the day the SDK started, which lets uploads run on network and screen changes that day.
 */
public class InitManager {
    public void init(Context context, AppConfig config) {
        // A null context does nothing. config must be non-null, because its app key is read after
        // marking.
        if (context == null) return;
        ReportPolicy.mark(context, Logger.getDateKey(context), ReportPolicy.DateKey.StartDate.name());
        Logger.logInfo("InitManager", "init " + config.getAppKey());
    }
}
