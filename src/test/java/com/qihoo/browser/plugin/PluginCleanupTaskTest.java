/*
 * Checks that the cleanup task keeps the stored install record of a plug-in the framework has
 * installed and drops the record of one it has not. Here wallet is installed from a jar, while
 * freewifi exists only as a preference entry.
 */
package com.qihoo.browser.plugin;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginCleanupTaskTest {

    @Test
    public void dropsRecordsOfPluginsTheFrameworkNoLongerKnows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PluginTestFiles.install("walletx.jar");
        PluginPrefs.markInstalled(app, "com.qh.mse.wallet", 3);
        PluginPrefs.markInstalled(app, "com.qh.mse.freewifi", 7);

        new PluginCleanupTask(app).run();

        assertEquals(3L, PluginPrefs.getInstalledVersion(app, "com.qh.mse.wallet"));
        // -1 is what getInstalledVersion reports once the record is dropped; freewifi was never
        // installed through the framework.
        assertEquals(-1L, PluginPrefs.getInstalledVersion(app, "com.qh.mse.freewifi"));
    }
}
