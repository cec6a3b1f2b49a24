package com.qihoo.browser.plugin.authguider;

import com.qihoo.browser.plugin.BasePlugin;
import com.qihoo.browser.plugin.download.PluginDownloadItem;

/**
 * Singleton: the private constructor and the eagerly created INSTANCE make getInstance always
 * return the same object.
 */
public class AuthGuiderPlugin extends BasePlugin {
    private static AuthGuiderPlugin INSTANCE = new AuthGuiderPlugin();

    /**
     * This item always reports that automatic updates are wanted.
     */
    private PluginDownloadItem downloadItem = new com.qihoo.browser.plugin.authguider.AutoUpdatePluginItem(this);

    public static AuthGuiderPlugin getInstance() {
        return INSTANCE;
    }

    private AuthGuiderPlugin() {
        super(AuthGuiderUtil.PLUGIN_NAME, AuthGuiderUtil.PACKAGE_NAME);
    }

    @Override
    public PluginDownloadItem getPluginItem() {
        return downloadItem;
    }
}
