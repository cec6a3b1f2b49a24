package launcher;

import com.qihoo.browser.plugin.BasePlugin;
import com.qihoo.browser.plugin.download.PluginDownloadItem;

/**
 * Single shared plugin entry for "utilityx" in package com.qh.mse.utility.
 */
public class ToolsPlugin extends BasePlugin {

    private static ToolsPlugin instance = new ToolsPlugin();

    private PluginDownloadItem pluginItem = new PluginItem("实用工具", -1, "加载失败");

    public static ToolsPlugin getInstance() {
        return instance;
    }

    private ToolsPlugin() {
        super("utilityx", "com.qh.mse.utility");
    }

    @Override
    public PluginDownloadItem getPluginItem() {
        return pluginItem;
    }
}
