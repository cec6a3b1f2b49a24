/*
 * Both start methods build an explicit intent for PushBrowserService with extras under the EXTRA_
 * constants and pass it to the one private start. The service therefore reads the wake reason or
 * the push message from those same keys.
 */
package com.qihoo.browser.pushmanager;

import android.content.Context;
import android.content.Intent;

import com.qihoo.browser.plugin.PluginNameMapper;
import com.qihoo360.replugin.RePlugin;

import launcher.Logger2;

/**
 * Starts PushBrowserService, the host of the push plug-in ("com.qh.mse.push"), with the reason it
 * is woken or with a pushed message for the plug-in to show.
 */
public class PushUtils {
    public static final String EXTRA_KEEP_ALIVE_TYPE = "keep_alive_type";
    public static final String EXTRA_PUSH_SOURCE = "push_source";
    public static final String EXTRA_PUSH_CONTENT = "push_content";
    public static final String EXTRA_PUSH_CLICKED = "push_clicked";

    public static void startPushServiceWithType(Context context, String keepAliveType) {
        start(context, new Intent(context, PushBrowserService.class).putExtra(EXTRA_KEEP_ALIVE_TYPE, keepAliveType));
    }

    public static void startPushService(Context context, String pushSource, String content, boolean clicked) {
        start(context, new Intent(context, PushBrowserService.class)
                .putExtra(EXTRA_PUSH_SOURCE, pushSource)
                .putExtra(EXTRA_PUSH_CONTENT, content)
                .putExtra(EXTRA_PUSH_CLICKED, clicked));
    }

    public static ClassLoader getPluginClassLoader() {
        // The package name goes through PluginNameMapper before RePlugin looks up the plug-in's
        // class loader.
        return RePlugin.fetchClassLoader(PluginNameMapper.getPluginName("com.qh.mse.push"));
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            // A refused start, such as the system rejecting a background service start, is only
            // logged, so callers never see a failure.
            Logger2.error("push", "start PushBrowserService: " + e);
        }
    }
}
