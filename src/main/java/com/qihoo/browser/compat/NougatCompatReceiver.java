/*
 * Keeps an ordered list of class names without duplicates. For each broadcast it creates a fresh
 * instance of every class by reflection, so compat classes need a public no-argument constructor
 * and keep no state between broadcasts. A class that matches no action, or implements none of the
 * interfaces, is still instantiated and then ignored.
 */
package com.qihoo.browser.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import launcher.Logger2;

/**
 * Registered at run time for the broadcasts that manifest receivers no longer get; hands each one
 * to the classes added here: connectivity -> CompatStarter, Wi-Fi scan results -> CompatResumer,
 * user present -> CompatStopper.
 */
public class NougatCompatReceiver extends BroadcastReceiver {

    /**
     * Protected so OreoCompatReceiver can skip these classes in its own dispatch.
     */
    protected final List<String> compatClasses = new ArrayList<String>();

    public void addCompatClass(String className) {
        if (className != null && !compatClasses.contains(className)) {
            compatClasses.add(className);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        for (String className : compatClasses) {
            // Each class is tried on its own. A missing class, a failing constructor or a throwing
            // handler is logged, and the loop goes on with the next name.
            try {
                Object target = Class.forName(className).newInstance();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && target instanceof CompatStarter) {
                    ((CompatStarter) target).start(context);
                } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action) && target instanceof CompatResumer) {
                    ((CompatResumer) target).resume(context);
                } else if (Intent.ACTION_USER_PRESENT.equals(action) && target instanceof CompatStopper) {
                    ((CompatStopper) target).stop(context);
                }
            } catch (Throwable e) {
                Logger2.error("CompatReceiver", "compat " + className + ": " + e);
            }
        }
    }
}
