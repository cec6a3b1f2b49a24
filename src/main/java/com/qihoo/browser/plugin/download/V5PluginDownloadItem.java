/*
 * Download item for a plugin requested through V5, holding its package, its plugin name and an
 * optional title, with a default icon and a fixed try-the-web-version hint.
 */
package com.qihoo.browser.plugin.download;

import com.qh.mse.R;

public class V5PluginDownloadItem extends PluginDownloadItem {
    // Constants
    public static final String PLUGIN_SHORTCUT_NAME = "shortcut_extra";

    /**
     * Stays null until setPluginTitle is called; getPluginTitle returns it unchanged.
     */
    private String mPluginTitle;
    private String mPackageName;
    private String mPluginName;

    public V5PluginDownloadItem(String pkgName, String pluginName) {
        mPackageName = pkgName;
        mPluginName = pluginName;
    }

    public void setPluginTitle(String pluginTitle) {
        mPluginTitle = pluginTitle;
    }

    @Override
    public String getPluginName() {
        return mPluginName;
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public String getPluginTitle() {
        return mPluginTitle;
    }

    @Override
    public String getLoadErrorAndTryWebDescription() {
        return "试试网页版";
    }

    @Override
    public int getPluginIcon() {
        return R.drawable.default_plugin_icon;
    }

    /**
     * Returns true for every V5 item, whatever its package.
     */
    @Override
    public boolean shouldDoAutoUpdate() {
        return true;
    }
}
