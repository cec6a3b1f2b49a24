/*
 * Callbacks for plugin errors, starts and stops, fanned out by PluginObserverHub.
 */
package com.qihoo.browser.plugin.manager;

import com.qihoo360.replugin.h;
import com.qihoo360.replugin.model.PluginInfo;

interface PluginObserver {
    public abstract void onPluginError(String plugin, h.a error);

    public abstract void onPluginStarted(PluginInfo info);

    public abstract void onPluginStopped(PluginInfo info);
}
