/*
 * Turns system and heartbeat broadcasts into requests to start PushBrowserService when it isn't
 * already running. onReceive filters out null or empty input, then posts the real work to one
 * lazily created HandlerThread shared by all instances, so broadcasts are handled one at a time
 * off the main thread. Every recognized action ends in startPushServiceIfNeeded, and the actions
 * differ only in the keep-alive tag handed to PushUtils. The heartbeat action notifies
 * KeepAliveManager first. The Compat start, resume and stop callbacks take the same path with
 * their own tags.
 */
package com.qihoo.browser.pushmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.qihoo.browser.compat.CompatResumer;
import com.qihoo.browser.compat.CompatStarter;
import com.qihoo.browser.compat.CompatStopper;
import com.qihoo.browser.keepalive.KeepAliveManager;

import launcher.Logger2;
import launcher.ServiceUtils;

public class PushBroadcastReceiver extends BroadcastReceiver implements CompatStarter, CompatResumer, CompatStopper {

    /**
     * volatile so that the double-checked lock in getHandler publishes a fully built Handler to
     * other threads.
     */
    private static volatile Handler handler;

    private static Handler getHandler() {
        if (handler == null) {
            synchronized (PushBroadcastReceiver.class) {
                if (handler == null) {
                    // The thread is started once and never quit; every later post goes to its
                    // looper.
                    final HandlerThread ht = new HandlerThread("pb-rev-thread");
                    ht.start();
                    handler = new Handler(ht.getLooper());
                }
            }
        }
        return handler;
    }

    /**
     * Runs the runnable on the shared thread, after anything already posted there.
     */
    public static void post(Runnable runnable) {
        getHandler().post(runnable);

    }

    @Override
    public void onReceive(final Context c, Intent intent) {
        if (c == null || intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        Logger2.info("PushBroadcastReceiver", "onReceive action=" + action);

        post(new Runnable() {
            @Override
            public void run() {
                // Matching happens on the handler thread; an action that matches none of these
                // branches does nothing.
                if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                    startPushServiceIfNeeded(c, "KeepAlive_BootComplete");

                } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    resume(c);

                } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    start(c);

                } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                    stop(c);

                } else if (action.equals("com.qihoo.browser.heartbeat")) {
                    KeepAliveManager.onHeartbeat(c);
                    startPushServiceIfNeeded(c, "KeepAlive_HEARTBEAT");
                }
            }
        });
    }

    private void startPushServiceIfNeeded(Context c, String keepAlive) {
        if (c == null) {
            return;
        }

        // No new start is made while PushBrowserService is already running, so repeated broadcasts
        // don't start it again.
        if (ServiceUtils.isServiceRunning(c, PushBrowserService.class.getName())) {
            return;
        }

        // Every call site in this class passes a non-empty tag, so only other callers can reach
        // the fallback.
        if (TextUtils.isEmpty(keepAlive)) {
            keepAlive = "KeepAlive_Unknown";
        }

        Logger2.debug("PushBroadcastReceiver", "start pushService: " + keepAlive);
        PushUtils.startPushServiceWithType(c, keepAlive);
    }

    /**
     * Connectivity change maps to start, scan results to resume and user present to stop, and each
     * of the three only tries to start the service with its own tag.
     */
    @Override
    public void start(Context c) {
        startPushServiceIfNeeded(c, "KeepAlive_ConnChg");
    }

    @Override
    public void resume(Context c) {
        startPushServiceIfNeeded(c, "KeepAlive_SCAN_RESULTS");
    }

    @Override
    public void stop(Context c) {
        startPushServiceIfNeeded(c, "KeepAlive_UserPresent");
    }

}
