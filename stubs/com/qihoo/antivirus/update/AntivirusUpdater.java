// Stand-in for the maker's V5 update SDK hook (com.qihoo.antivirus.update.AntivirusUpdater) that
// the host calls for every service start and stop in the main and update processes.
package com.qihoo.antivirus.update;

import android.content.Context;
import android.content.Intent;

public class AntivirusUpdater {

    /**
     * Stopping UpdateService does not end its worker thread: a stop intent for the service aborts
     * the job it names (or every job without a name) in this process.
     */
    public static void handleIntent(Context context, Intent intent) {
        if (intent == null || intent.getComponent() == null
                || !UpdateService.class.getName().equals(intent.getComponent().getClassName())) {
            return;
        }
        if (UpdateService.ACTION_STOP.equals(intent.getAction())) {
            UpdateService.abort(intent.getStringExtra(UpdateService.EXTRA_UPDATE_ID));
        }
    }
}
