/*
 * Keeps a synchronized per-package cache of download items and resolves an intent's component to
 * one of them.
 */
package com.qihoo.browser.plugin.download;

import android.content.ComponentName;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qihoo.browser.plugin.PluginNameMapper;
import com.qihoo.browser.util.IntentExtras;

import java.util.HashMap;
import java.util.Map;

/**
 * One download item per package for plugins that have no registered item, so download state and
 * listeners survive between callers.
 */
class V5PluginDownloadMng {
    /**
     * Keyed by package name only and never cleared, so an item lives for the whole process.
     */
    private static final Map<String, V5PluginDownloadItem> sItems = new HashMap<>();

    @NonNull
    static synchronized PluginDownloadItem get(String pkgName, String pluginName) {
        V5PluginDownloadItem item = sItems.get(pkgName);
        if (item == null) {
            // The plugin name from the first call for a package sticks. Later calls with another
            // name get the existing item.
            item = new V5PluginDownloadItem(pkgName, pluginName);
            sItems.put(pkgName, item);
        }
        return item;
    }

    /**
     * The item for the plugin that the intent's component names; null when its plugin name is not known.
     */
    static synchronized PluginDownloadItem get(Intent originIntent) {
        ComponentName cn = originIntent.getComponent();
        if (cn == null) {
            return null;
        }
        String pkgName = cn.getPackageName();
        String pluginName = PluginNameMapper.getPluginName(pkgName);
        if (TextUtils.isEmpty(pluginName)) {
            return null;
        }
        // Calls the other get while already holding the class lock, which works because the lock
        // is reentrant. The cast holds because sItems only stores V5PluginDownloadItem.
        V5PluginDownloadItem item = (V5PluginDownloadItem) get(pkgName, pluginName);
        String title = IntentExtras.getStringExtra(originIntent, V5PluginDownloadItem.PLUGIN_SHORTCUT_NAME);
        if (!TextUtils.isEmpty(title)) {
            // A non-empty shortcut title replaces the title on the shared item, so every holder of
            // the item sees the new title. An absent or empty title keeps the old one.
            item.setPluginTitle(title);
        }
        return item;
    }
}
