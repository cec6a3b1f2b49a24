/*
 * register installs one receiver on the application context for connectivity changes and for the
 * screen going on and off. On each broadcast it reads the active network afresh and calls exactly
 * one listener method with the result. The call runs on the thread receivers run on, normally the
 * main thread.
 */
package com.qihoo.sdk.report.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Passes network changes and screen on/off to a listener, with the current network state.
 */
public class ConnectivityMonitor {
    public interface Listener {
        void onConnectivityChanged(boolean isAvailable, int type);

        void onScreenOn(boolean isAvailable, int type);

        void onScreenOff(boolean isAvailable, int type);
    }

    public static void register(Context context, final Listener listener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = null;
                try {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    info = cm.getActiveNetworkInfo();
                } catch (Throwable e) {
                }
                // A failed or absent lookup counts as no network: available false and type -1.
                boolean available = info != null && info.isConnected();
                // Otherwise type is a ConnectivityManager constant such as TYPE_WIFI.
                int type = info == null ? -1 : info.getType();
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    listener.onScreenOn(available, type);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    listener.onScreenOff(available, type);
                } else {
                    // Any other action, in practice the connectivity one, goes to
                    // onConnectivityChanged.
                    listener.onConnectivityChanged(available, type);
                }
            }
        }, filter);
    }
}
