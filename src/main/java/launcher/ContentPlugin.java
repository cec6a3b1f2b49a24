/*
 * Eager singleton that passes a fixed name and package to BasePlugin. getPluginItem always returns
 * the one download item made with the instance, so every caller shares its state.
 */
package launcher;

import com.qihoo.browser.plugin.BasePlugin;
import com.qihoo.browser.plugin.download.PluginDownloadItem;

/**
 * Single shared plugin entry for "quabera" in package com.qh.mse.freenovel.
 */
public class ContentPlugin extends BasePlugin {

    private static ContentPlugin instance = new ContentPlugin();

    private PluginDownloadItem pluginItem = new PluginItem("免费小说", -1, "加载失败");

    public static ContentPlugin getInstance() {
        return instance;
    }

    private ContentPlugin() {
        super("quabera", "com.qh.mse.freenovel");
    }

    @Override
    public PluginDownloadItem getPluginItem() {
        return pluginItem;
    }
}
