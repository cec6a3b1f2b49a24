/*
 * The fetch reports through the listener, not through a return value; V5Params carries the
 * request.
 */
package com.qihoo.browser.v5plugin.api;

import com.qihoo.browser.v5plugin.api.model.V5Params;
import com.qihoo.messenger.annotation.Keep;

/**
 * Served to plug-ins through the messenger: fetches (downloads and installs) a plug-in.
 */
@Keep
public interface IV5PluginFetcher {
    void fetchPlugin(V5Params v5Params, IResultListener l);
}
