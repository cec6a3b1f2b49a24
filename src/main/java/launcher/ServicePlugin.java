package launcher;

import com.qihoo.browser.plugin.BasePlugin;
import com.qihoo.browser.plugin.download.PluginDownloadItem;

/**
 * Single shared plugin entry for "accountx" in package com.qh.mse.account.
 */
public class ServicePlugin extends BasePlugin {

    private static ServicePlugin instance = new ServicePlugin();

    private PluginDownloadItem pluginItem = new PluginItem("账号", -1, "加载失败");

    public static ServicePlugin getInstance() {
        return instance;
    }

    private ServicePlugin() {
        super("accountx", "com.qh.mse.account");
    }

    @Override
    public PluginDownloadItem getPluginItem() {
        return pluginItem;
    }
}
