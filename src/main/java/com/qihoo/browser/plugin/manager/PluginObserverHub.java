/*
 * Fans each plugin error, start or stop event out to every registered observer through the one
 * shared instance from getInstance. Registration and removal lock the hub, and each event copies
 * the list under the same lock, then calls observers outside it, so an observer can add or remove
 * itself during dispatch.
 */
package com.qihoo.browser.plugin.manager;

import com.qihoo360.replugin.h;
import com.qihoo360.replugin.model.PluginInfo;

import java.util.ArrayList;

public class PluginObserverHub implements PluginObserver {
    private static PluginObserverHub instance = new PluginObserverHub();

    public static PluginObserverHub getInstance() {
        return instance;
    }

    private ArrayList<PluginObserver> observers = new ArrayList<>();

    private PluginObserverHub() {

    }

    public void addObserver(PluginObserver observer) {
        if (observer == null) {
            // Fails at registration rather than later inside a dispatch loop.
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            // Duplicates are dropped, so an observer gets each event once.
            if (!observers.contains(observer))
                observers.add(observer);
        }
    }

    public void removeObserver(PluginObserver observer) {
        synchronized (this) {
            // Removing an observer that isn't registered does nothing.
            observers.remove(observer);
        }
    }

    private PluginObserver[] snapshotObservers() {
        synchronized (this) {
            // An observer removed after this copy still receives the current event.
            PluginObserver[] array = new PluginObserver[observers.size()];
            observers.toArray(array);
            return array;
        }
    }

    @Override
    public void onPluginError(String plugin, h.a error) {
        PluginObserver[] array = snapshotObservers();
        for (PluginObserver observer : array) {
            observer.onPluginError(plugin, error);
        }
    }

    @Override
    public void onPluginStarted(PluginInfo info) {
        PluginObserver[] array = snapshotObservers();
        for (PluginObserver observer : array) {
            observer.onPluginStarted(info);
        }
    }

    @Override
    public void onPluginStopped(PluginInfo info) {
        PluginObserver[] array = snapshotObservers();
        for (PluginObserver observer : array) {
            observer.onPluginStopped(info);
        }
    }
}
