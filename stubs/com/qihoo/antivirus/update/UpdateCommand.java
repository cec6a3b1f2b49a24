// Stand-in for the maker's V5 update SDK client API (com.qihoo.antivirus.update.UpdateCommand):
// each call sends a command to UpdateService, which talks to the update server and broadcasts
// the results back to this package.
package com.qihoo.antivirus.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class UpdateCommand {

    /**
     * Starts an update of the given product. args holds "params" (HashMap of request parameters)
     * and "dir" (where the delivered files are stored). Returns 0 when the service was started.
     */
    public static int startUpdate(Context context, int product, String version, Bundle args) {
        if (args == null) {
            return 2;
        }
        Intent intent = new Intent(context, UpdateService.class).setAction(UpdateService.ACTION_UPDATE);
        intent.putExtra(UpdateService.EXTRA_PRODUCT, product);
        intent.putExtra(UpdateService.EXTRA_VERSION, version);
        intent.putExtra(UpdateService.EXTRA_ARGS, args);
        return start(context, intent);
    }

    public static void stopUpdate(Context context, String updateId, int reason) {
        Intent intent = new Intent(context, UpdateService.class).setAction(UpdateService.ACTION_STOP);
        intent.putExtra(UpdateService.EXTRA_UPDATE_ID, updateId);
        intent.putExtra(UpdateService.EXTRA_REASON, reason);
        context.stopService(intent);
    }

    /**
     * Downloads the application package found by the last update check.
     */
    public static void startDownLoadApk(Context context, boolean mobileAllowed) {
        startDownLoadApk(context, mobileAllowed, null);
    }

    public static void startDownLoadApk(Context context, boolean mobileAllowed, String url) {
        Intent intent = new Intent(context, UpdateService.class).setAction(UpdateService.ACTION_DOWNLOAD_APK);
        intent.putExtra(UpdateService.EXTRA_MOBILE_ALLOWED, mobileAllowed);
        intent.putExtra(UpdateService.EXTRA_URL, url);
        start(context, intent);
    }

    private static int start(Context context, Intent intent) {
        try {
            return context.startService(intent) != null ? 0 : 1;
        } catch (RuntimeException e) {
            return 1;
        }
    }
}
