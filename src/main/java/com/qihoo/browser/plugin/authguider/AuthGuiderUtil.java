/*
 * Asks the auth-guider plugin, loaded through RePlugin from its own package, to run one
 * authorization request. navToNews first checks that the plugin is enabled, installed and current,
 * then picks one of two auth codes at random and passes it on. requestAuthByAuthCode rate-limits
 * against a time stored in AppPrefs, binds the plugin's loader service, makes the call through
 * IAuthGuiderInterface and unbinds. The stored time is the only state shared between calls, and it
 * is written only after the remote call returns without throwing.
 */
package com.qihoo.browser.plugin.authguider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.qihoo360.replugin.RePlugin;

import java.util.Random;

import launcher.AppPrefs;
import launcher.Logger2;

public class AuthGuiderUtil {
    public static final String PLUGIN_NAME = "authguiderx";
    public static final String PACKAGE_NAME = "com.qihoo.browser.authguider";
    public static final String TAG = PLUGIN_NAME;

    /**
     * True only when all three checks pass; any failure stops navToNews before a code is chosen.
     */
    private static boolean shouldStartAuthGuiderPlugin() {
        if (!AuthGuiderPlugin.getInstance().isEnabled()) {
            return false;
        }
        if (!AuthGuiderPlugin.getInstance().isInstalled()) {
            return false;
        }
        if (AuthGuiderPlugin.getInstance().needsUpdate()) {
            return false;
        }

        return true;
    }

    /**
     * Candidate codes for getAuthCode; the index it draws comes from a fixed bound of 2, not from
     * this array's length.
     */
    private static int[] authCodes = new int[]{
            11,
            27
    };

    public static void navToNews() {
        if (!shouldStartAuthGuiderPlugin()) {
            return;
        }

        int authCode = getAuthCode();

        if (authCode == -1) {
            return;
        }

        // Code 27 alone carries a component name string as extra; code 11 sends null.
        if(authCode == 27){
            requestAuthByAuthCode(authCode,"com.qihoo.browser/com.qihoo.browser.keepalive.AppStoreNotificationListenerService");
        }else{
            requestAuthByAuthCode(authCode, null);
        }

    }

    private static int getAuthCode() {
        int index = new Random().nextInt(2);
        Logger2.info(TAG, "random index=" + index);
        if (index >= 0 && index < authCodes.length) {
            return authCodes[index];
        }

        return -1;
    }

    private static void requestAuthByAuthCode(final int authCode, final String extra) {
        Logger2.info(TAG, "requestAuthByAuthCode " + authCode+" extra="+extra);

        // now is captured before binding, so the saved time reflects when the request was made,
        // not when the connection arrives. A stored time later than now gives a negative
        // difference and also blocks the request.
        final long now = System.currentTimeMillis();
        long last = AppPrefs.getInstance().getLastAuthGuiderClickTime();
        // at most one request per day
        if (now - last < DateUtils.DAY_IN_MILLIS) {
            Logger2.error(TAG, "less than one day!");
            return;
        }

        try {
            ClassLoader classLoader = RePlugin.fetchClassLoader(PACKAGE_NAME);
            Context pluginContext = RePlugin.fetchContext(PACKAGE_NAME);
            // Without both, the loader class cannot be loaded or the intent targeted; returning
            // here leaves the stored time unchanged.
            if (classLoader == null || pluginContext == null) {
                return;
            }

            Class<?> loaderClass = classLoader.loadClass("com.qihoo.browser.authguider.service.AuthGuideLoaderService");
            Intent intent = new Intent();
            intent.setClass(pluginContext, loaderClass);
            pluginContext.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Logger2.debug(TAG, "onServiceConnected " + name + "  " + service);
                    if(service == null){
                        return;
                    }
                    try {
                        IAuthGuiderInterface.Stub.asInterface(service).requestAuthByAuthCode(authCode,extra);
                        // Reached only when the remote call did not throw, so a failed request can
                        // be retried before a day has passed.
                        AppPrefs.getInstance().setLastAuthGuiderClickTime(now);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Unbinding right after the single call keeps the connection from outliving
                    // the request; it runs whether or not the call threw.
                    pluginContext.unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Logger2.debug(TAG, "onServiceDisconnected " + name);
                }
            }, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            e.printStackTrace();
            Logger2.error(TAG, "request auth failed!");
        }
    }
}
