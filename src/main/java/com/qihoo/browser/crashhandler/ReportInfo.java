/*
 * Builds the identity map from CrashStrategy and Build fields, and can add one entry per installed
 * plug-in.
 */
package com.qihoo.browser.crashhandler;

import android.os.Build;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.util.HashMap;
import java.util.Map;

import launcher.PluginPrefs;

/**
 * App and device identity sent with every report.
 */
class ReportInfo {
    static Map<String, String> collectInfo() {
        CrashStrategy strategy = CrashHandlerManager.getStrategy();
        Map<String, String> info = new HashMap<>();
        // The app key is sent under "wid", not under the "app_key" name used in saved crash files.
        info.put("wid", strategy.getAppKey());
        info.put("channel_id", strategy.getChannelId());
        info.put("version", strategy.getVersion());
        info.put("sub_channel", strategy.getSubChannel());
        // Carries the strategy's start delay as a string under start_time. This matches what
        // UncaughtHandler stores as startTime.
        info.put("start_time", String.valueOf(strategy.getStartDelay()));
        info.put("device_brand", Build.BRAND);
        info.put("device_model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("os_api", String.valueOf(Build.VERSION.SDK_INT));
        return info;
    }

    /**
     * Adds each installed plug-in's version under "plugin_<package>".
     */
    static Map<String, String> collectWithPlugins() {
        Map<String, String> info = collectInfo();
        // Reads CrashHandlerManager.appContext for every lookup. A package listed twice keeps only
        // the last version read.
        for (PluginInfo plugin : RePlugin.getPluginInfoList()) {
            info.put("plugin_" + plugin.getPackageName(),
                    PluginPrefs.getApkVersion(CrashHandlerManager.appContext, plugin.getPackageName()));
        }
        return info;
    }
}
