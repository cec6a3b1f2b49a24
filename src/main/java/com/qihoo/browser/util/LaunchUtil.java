/*
 * The three helpers form one path. processLaunchIntent scrubs the intent, interceptLaunch may hold
 * the launch for a permission request, and onRequestPermissionsResult launches once the answer
 * comes. finishOnLaunch carries the hold between them.
 */
package com.qihoo.browser.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.qihoo.browser.launcher.LauncherActivity;

/**
 * Launch-intent helpers of LauncherActivity. A file:// page needs the storage permission before
 * the browser can open it: the launch waits for the person's answer and the screen stays open
 * (finishOnLaunch) until then.
 */
public class LaunchUtil {
    private static final int REQUEST_STORAGE = 1001;

    /** Whether the launcher closes after handing the intent on; false skips that once. */
    public static boolean finishOnLaunch = true;

    /**
     * Drops extras that cannot be read (foreign or broken parcels would crash the launcher and the
     * browser when they read them).
     */
    public static void processLaunchIntent(Intent intent, boolean showSplash) {
        if (intent == null) {
            return;
        }
        try {
            // Any key lookup unparcels the whole extras bundle, so a bad parcel throws here
            // whatever the key is.
            intent.hasExtra("key_message");
        } catch (Throwable e) {
            // Clearing the extras leaves the intent's action and data in place.
            intent.replaceExtras((android.os.Bundle) null);
        }
    }

    public static boolean interceptLaunch(Activity activity, Intent intent) {
        Uri uri = intent != null ? intent.getData() : null;
        // The launch goes ahead at once when there is no data, the scheme is not file, the release
        // is below 23 (no runtime permissions), this intent was already asked once, or the
        // permission is already granted.
        if (uri == null || !"file".equals(uri.getScheme()) || Build.VERSION.SDK_INT < 23
                || intent.getBooleanExtra("storage_asked", false)
                || activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // The mark prevents a second request if the same intent comes back here.
        intent.putExtra("storage_asked", true);
        finishOnLaunch = false;
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        return true;
    }

    /** Whatever the answer, the page is handed on now (denied: the browser shows its error). */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes and other activities are left alone. grantResults is never read, so
        // a denial launches too.
        if (requestCode != REQUEST_STORAGE || !(activity instanceof LauncherActivity)) {
            return;
        }
        ((LauncherActivity) activity).launchBrowser();
        activity.finish();
    }
}
