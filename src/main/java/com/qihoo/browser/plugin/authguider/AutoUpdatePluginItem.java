/*
 * Download item bound to one AuthGuiderPlugin as its enclosing instance through plugin.super(); it
 * always asks for auto-update.
 */
package com.qihoo.browser.plugin.authguider;

import com.qihoo.browser.plugin.BasePlugin;

class AutoUpdatePluginItem extends BasePlugin.PluginItem {
    AutoUpdatePluginItem(AuthGuiderPlugin plugin) {
        plugin.super();
    }

    @Override
    public boolean shouldDoAutoUpdate() {
        return true;
    }
}
