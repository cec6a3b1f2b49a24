/*
 * Keeps no state: every received intent goes unchanged to the UpdateManager singleton's
 * onIntentReceived, on the thread where onReceive runs.
 */
package com.qihoo.browser.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the update service's results (com.qihoo.antivirus.update.action.*_E) to the command queue.
 */
public class UpdateResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateManager.getInstance().onIntentReceived(intent);
    }
}
