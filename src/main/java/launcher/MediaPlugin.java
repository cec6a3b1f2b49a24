package launcher;

import com.qihoo.browser.plugin.BasePlugin;
import com.qihoo.browser.plugin.download.PluginDownloadItem;

/**
 * Single shared plugin entry for "castscreenx" in package com.qh.mse.castscreen.
 */
public class MediaPlugin extends BasePlugin {

    private static MediaPlugin instance = new MediaPlugin();

    private PluginDownloadItem pluginItem = new PluginItem("投屏", -1, "加载失败");

    public static MediaPlugin getInstance() {
        return instance;
    }

    private MediaPlugin() {
        super("castscreenx", "com.qh.mse.castscreen");
    }

    @Override
    public PluginDownloadItem getPluginItem() {
        return pluginItem;
    }
}
