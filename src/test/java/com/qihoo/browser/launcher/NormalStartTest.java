/*
 * Follows a launch from the launcher icon along three paths. With consent and the current plug-in
 * version recorded, the splash ImageView is shown and nothing starts until it has drawn once. With
 * the version not recorded, the loading layout shows and the browser still opens within four
 * seconds of looper time. With consent stored but components never set up, the launch ends in a
 * toast and no activity starts.
 */
package com.qihoo.browser.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qihoo360.replugin.RePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NormalStartTest extends LauncherTestSupport {
    private Intent launcherIntent() {
        // A launcher-icon intent (ACTION_MAIN with CATEGORY_LAUNCHER) aimed at LauncherActivity.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class);
    }

    @Test
    public void splashThenLaunchAfterFirstDraw() throws Exception {
        LauncherTestSupport.agreed(app);
        // With the current version recorded, the loading layout stays away, so the splash path is
        // the one under test.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("last_solrador_version", RePlugin.getPluginInfo("solrador").getVersionValue()).commit();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launcherIntent()).setup().get();
        // The first child of the content frame is the view the activity set as its content.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof ImageView);
        LauncherTestSupport.run(500);
        // Half a second of looper time without a draw starts nothing, so the launch waits for the
        // splash's first draw rather than a timer.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Drawing the splash view once into a small bitmap is what lets the launch go ahead.
        content.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        LauncherTestSupport.run(300);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals("com.qihoo.browser.BrowserActivity", browser.getComponent().getClassName());
        // A launcher-icon start reaches the browser with ACTION_MAIN kept, and the launcher
        // finishes.
        assertEquals("android.intent.action.MAIN", browser.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changedPluginVersionShowsLoadingThenLaunches() throws Exception {
        LauncherTestSupport.agreed(app);
        // No last_solrador_version is stored here, so the plug-in version counts as changed and
        // the loading layout is visible right after setup.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launcherIntent()).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(com.qh.mse.R.id.browser_loading_layout).getVisibility());
        LauncherTestSupport.run(4000);
        assertEquals("com.qihoo.browser.BrowserActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingBrowserPluginFailsWithToast() throws Exception {
        // consent stored, but the components (and the shipped plug-in) were never set up
        launcher.AppPrefs.getInstance().setPrivacyAgreed();
        launcher.AppPrefs.getInstance().setUserAgreementVersion(com.qihoo.browser.util.SystemInfo.getVersionName());
        // Without initializeComponents the shipped browser plug-in is absent, so launching must
        // fail.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launcherIntent()).setup().get();
        LauncherTestSupport.run(1000);
        // The toast text is compared exactly; the launcher finishes and no activity is started.
        assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
