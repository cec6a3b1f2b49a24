/*
 * Turns two system broadcasts into an int reason for every registered Listener. The copy-on-write
 * list lets listeners register even while a broadcast is being delivered. Each start() registers
 * another receiver, so calling it twice delivers each event twice.
 */
package com.qihoo.antispam.holmes.collector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the screen turns on (reason 1) or the network changes (reason 2).
 */
public class EventDispatcher {
    public interface Listener {
        void resumeCollection(int reason);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void register(Listener listener) {
        listeners.add(listener);
    }

    public void start(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Under this filter the only other action is connectivity, which maps to 2.
                int reason = Intent.ACTION_SCREEN_ON.equals(intent.getAction()) ? 1 : 2;
                for (Listener listener : listeners) {
                    listener.resumeCollection(reason);
                }
            }
        }, filter);
    }
}
