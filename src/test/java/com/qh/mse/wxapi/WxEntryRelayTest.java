/*
 * Checks that WXEntryActivity passes each incoming command on to a plugin activity chosen by the
 * _wxapi_command_type extra, and that it finishes itself after doing so. Type 1 goes to the
 * accountx plugin and type 2 goes to the sharex plugin.
 */
package com.qh.mse.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qihoo.browser.plugin.PluginTestFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WxEntryRelayTest {

    /**
     * Builds and creates the entry activity with the given command type, and requires that it is
     * already finishing after onCreate. It then returns the next intent recorded by the
     * application shadow, which is null if nothing was started.
     */
    private Intent relay(Application app, int commandType) {
        Intent intent = new Intent(app, WXEntryActivity.class).putExtra("_wxapi_command_type", commandType);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void signInGoesToAccountPluginOthersToSharePlugin() {
        Application app = RuntimeEnvironment.getApplication();
        // Both plugins are installed before any relay so that each command has a target. A null
        // result from install fails here rather than later as a missing component.
        assertNotNull(PluginTestFiles.install("accountx.jar"));
        assertNotNull(PluginTestFiles.install("sharex.jar"));

        Intent account = relay(app, 1);
        assertEquals("accountx", account.getComponent().getPackageName());
        assertEquals("com.qh.mse.account.wxapi.WXEntryActivity", account.getComponent().getClassName());
        // The command type extra is carried unchanged into the intent that reaches the plugin.
        assertEquals(1, account.getIntExtra("_wxapi_command_type", 0));

        Intent share = relay(app, 2);
        assertEquals("sharex", share.getComponent().getPackageName());
        assertEquals("com.qihoo.browser.share.wxapi.WXEntryActivity", share.getComponent().getClassName());
    }
}
