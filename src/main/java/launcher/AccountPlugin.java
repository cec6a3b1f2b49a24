/*
 * Provides one eagerly created plugin instance for the name accountx in package
 * com.qh.mse.account, with a fixed download item.
 */
package launcher;

import com.qihoo.browser.plugin.BasePlugin;
import com.qihoo.browser.plugin.download.PluginDownloadItem;

/**
 * Single shared plugin entry for "accountx" in package com.qh.mse.account.
 */
public class AccountPlugin extends BasePlugin {

    private static AccountPlugin instance = new AccountPlugin();

    /**
     * Built once with the single instance. Because the constructor is private, getPluginItem
     * always returns this same item.
     */
    private PluginDownloadItem pluginItem = new PluginItem("账号", -1, "加载失败");

    public static AccountPlugin getInstance() {
        return instance;
    }

    private AccountPlugin() {
        super("accountx", "com.qh.mse.account");
    }

    @Override
    public PluginDownloadItem getPluginItem() {
        return pluginItem;
    }
}
