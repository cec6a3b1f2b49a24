/*
 * Checks where LauncherActivity sends incoming intents once consent is in place: selected text, an
 * add-shortcut action, a content URI and file URIs. Each test builds the activity around one
 * intent, runs the main looper so the routing work can finish, then reads the first activity the
 * app started from the Robolectric application shadow. setUp stores consent, records the current
 * solrador plug-in version and clears splashPending, so a launch goes straight to routing instead
 * of showing the loading layout or waiting for the splash to draw (NormalStartTest covers those
 * paths).
 */
package com.qihoo.browser.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.qihoo.browser.plugin.download.PluginDownloadActivity;
import com.qihoo360.replugin.RePlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest extends LauncherTestSupport {
    @Before
    public void setUp() throws Exception {
        // agreed must come before the version write: RePlugin.getPluginInfo("solrador") needs the
        // shipped plug-in, which is installed only once initializeComponents runs with consent
        // stored (see LauncherAppStartTest).
        LauncherTestSupport.agreed(app);
        // Storing the current version as the last one seen keeps the launcher off the
        // changed-version path that shows the loading layout.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("last_solrador_version", RePlugin.getPluginInfo("solrador").getVersionValue()).commit();
        // JUnit runs the superclass @Before first, so this overrides the true that freshProcess
        // set; the launch then does not wait for the splash image's first draw.
        LauncherActivity.splashPending = false;
    }

    /**
     * Returns only the first started activity, or null if none; tests dereference it directly, so
     * a missing start fails with a NullPointerException rather than an assertion message.
     */
    private Intent launch(Intent intent) throws Exception {
        // setClass replaces any component on the caller's intent, so every test targets
        // LauncherActivity.
        intent.setClass(app, LauncherActivity.class);
        Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        // 300 ms of looper time, in six 50 ms steps with short real sleeps for background threads.
        LauncherTestSupport.run(300);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void selectedTextBecomesWebSearch() throws Exception {
        // PROCESS_TEXT must become ACTION_WEB_SEARCH in BrowserActivity, with the text moved to
        // SearchManager.QUERY and text_selection set to true.
        Intent intent = new Intent("android.intent.action.PROCESS_TEXT").setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "robolectric");
        Intent started = launch(intent);
        assertEquals("com.qihoo.browser.BrowserActivity", started.getComponent().getClassName());
        assertEquals(Intent.ACTION_WEB_SEARCH, started.getAction());
        assertEquals("robolectric", started.getStringExtra(SearchManager.QUERY));
        assertTrue(started.getBooleanExtra("text_selection", false));
    }

    @Test
    public void addShortcutGoesToAddGridSite() throws Exception {
        // The target_activity extra names AddShortCutActivity, but the launch must go to
        // AddGridSiteActivity inside the solrador plug-in package.
        Intent intent = new Intent("com.qihoo.browser.action.SHORTCUT2")
                .putExtra("target_activity", "com.qihoo.browser.activity.AddShortCutActivity");
        Intent started = launch(intent);
        assertEquals("solrador", started.getComponent().getPackageName());
        assertEquals("com.qihoo.browser.activity.AddGridSiteActivity", started.getComponent().getClassName());
    }

    @Test
    public void contentUriGetsReadGrant() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("content://files.example/page.html"));
        Intent started = launch(intent);
        assertEquals("com.qihoo.browser.BrowserActivity", started.getComponent().getClassName());
        // The browser must receive FLAG_GRANT_READ_URI_PERMISSION so it can read the content URI,
        // and the data string must pass through unchanged.
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content://files.example/page.html", started.getDataString());
    }

    @Test
    public void fileDocumentWithNoTypeOpensDocumentMode() throws Exception {
        java.io.File file = new java.io.File(app.getCacheDir(), "report.pdf");
        file.createNewFile();
        // The intent carries a file URI but no MIME type; it still ends on PluginDownloadActivity,
        // the screen DocumentPluginTest reaches when no PDF viewer is installed.
        Intent started = launch(new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(file)));
        assertEquals(PluginDownloadActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void fileUriWaitsForTheStorageAnswer() throws Exception {
        // Unlike the cache-dir file above, this path is under /sdcard, and here the launch must
        // stop at a storage permission request.
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("file:///sdcard/page.html"))
                .setClass(app, LauncherActivity.class);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        LauncherTestSupport.run(300);
        // only the permission screen, no browser yet
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // The permission screen is the only start so far, and the launcher is still open, waiting
        // for the answer.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Even a denied answer releases the launch: the browser still gets the original file URI
        // and the launcher finishes.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.qihoo.browser.BrowserActivity", started.getComponent().getClassName());
        assertEquals("file:///sdcard/page.html", started.getDataString());
        assertTrue(activity.isFinishing());
    }
}
