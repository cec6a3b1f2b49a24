/*
 * Extends the parent's dispatch with two more name lists. The parent runs first, then services,
 * then receivers. A shared handled set carries the names served so far, so no class handles the
 * same broadcast twice. Services receive a new Intent that carries only the action, without the
 * broadcast's extras; receivers get the original intent.
 */
package com.qihoo.browser.compat;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import launcher.Logger2;

/**
 * From API 26 implicit broadcasts reach no manifest receiver: besides the compat classes, the
 * broadcast is handed to the receivers added here and started on the services. A class added
 * under several kinds gets each broadcast once: as a compat class, else as a service, else as a
 * receiver.
 */
public class OreoCompatReceiver extends NougatCompatReceiver {

    private final List<String> serviceClasses = new ArrayList<String>();
    private final List<String> receiverClasses = new ArrayList<String>();

    public void addServiceClass(String className) {
        if (className != null && !serviceClasses.contains(className)) {
            serviceClasses.add(className);
        }
    }

    public void addReceiverClass(String className) {
        if (className != null && !receiverClasses.contains(className)) {
            receiverClasses.add(className);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Repeats the parent's null checks, since the parent's return ends only its own method.
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        Set<String> handled = new HashSet<String>(compatClasses);
        for (String className : serviceClasses) {
            try {
                // A name that is not a Service subclass is skipped without being marked, so it can
                // still be dispatched as a receiver.
                if (!handled.contains(className) && Service.class.isAssignableFrom(Class.forName(className))) {
                    context.startService(new Intent(intent.getAction()).setClassName(context, className));
                    // Marked only after startService returns, so a failed start leaves the name
                    // free for the receiver list.
                    handled.add(className);
                }
            } catch (Throwable e) {
                Logger2.error("CompatReceiver", "service " + className + ": " + e);
            }
        }
        for (String className : receiverClasses) {
            if (handled.contains(className)) {
                continue;
            }
            try {
                ((BroadcastReceiver) Class.forName(className).newInstance()).onReceive(context, intent);
            } catch (Throwable e) {
                Logger2.error("CompatReceiver", "receiver " + className + ": " + e);
            }
        }
    }
}
