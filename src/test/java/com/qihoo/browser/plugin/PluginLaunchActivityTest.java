/*
 * Drives PluginLaunchActivity through its lifecycle under Robolectric. The plug-in intent travels
 * in the extra keyed by the PluginStartHelper name. On create the activity builds its loading
 * screen, tinted by the night_mode extra. Once resumed it starts that intent and finishes itself.
 * Without the extra it shows the load-failure toast and finishes while still in create.
 */
package com.qihoo.browser.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qh.mse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginLaunchActivityTest {

    @Test
    public void showsTheLoadingScreenThenStartsThePluginAndFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installs the wallet plug-in whose RaffleActivity the intent targets.
        PluginTestFiles.install("walletx.jar");
        Intent pluginIntent = new Intent().setClassName("com.qh.mse.wallet", "com.qihoo360.mobilesafe.apullportal.RaffleActivity");
        Intent intent = new Intent(app, PluginLaunchActivity.class)
                .putExtra("PluginStartHelper.startPluginActivity.intent", pluginIntent)
                .putExtra("night_mode", true);
        ActivityController<PluginLaunchActivity> controller = Robolectric.buildActivity(PluginLaunchActivity.class, intent).create();
        PluginLaunchActivity activity = controller.get();
        // The text colour is read right after create, before start and resume, so it shows the
        // night colour chosen while the loading screen is built.
        assertEquals(app.getResources().getColor(R.color.plugin_loading_text_night),
                ((android.widget.TextView) activity.findViewById(R.id.loading_text)).getCurrentTextColor());
        // The plug-in is started only after start and resume. The started intent is read from the
        // activity's shadow because the activity itself launched it.
        controller.start().resume();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qihoo360.mobilesafe.apullportal.RaffleActivity", started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAPluginIntentItShowsTheFailureToastAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        // create() alone is enough: the missing extra is caught during onCreate, so the toast and
        // the finish happen before start.
        PluginLaunchActivity activity = Robolectric.buildActivity(PluginLaunchActivity.class,
                new Intent(app, PluginLaunchActivity.class)).create().get();
        assertEquals(app.getString(R.string.loading_failed_text), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
