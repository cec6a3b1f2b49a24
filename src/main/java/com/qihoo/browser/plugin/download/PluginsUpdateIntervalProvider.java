/*
 * Supplies the update interval for plugins, read from app preferences under the "plugins" key.
 */
package com.qihoo.browser.plugin.download;

import com.qihoo.browser.update.UpdateIntervalProvider;

import launcher.AppPrefs;

public class PluginsUpdateIntervalProvider extends UpdateIntervalProvider {
    @Override
    protected long getIntervalMsFromPref() {
        return AppPrefs.getInstance().getUpdateIntervalMs("plugins");
    }
}
