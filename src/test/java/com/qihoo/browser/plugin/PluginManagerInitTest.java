/*
 * Checks that PluginManager, once AppContextHolder has an application, lists every built-in
 * plug-in by package name. It also maps the wallet package to the WalletPlugin singleton and gives
 * that plug-in its title.
 */
package com.qihoo.browser.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.browser.plugin.wallet.WalletPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerInitTest {

    @Test
    public void registersEveryPluginByPackage() {
        // Set first so PluginManager has an application context when it is used.
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        // containsAll rather than equality, so extra registered packages do not fail the test.
        assertTrue(PluginManager.getPluginNames().containsAll(Arrays.asList(
                "com.qh.mse.browser", "com.qh.mse.browserreader", "com.qh.mse.freewifi", "com.qh.mse.wallet",
                "com.qh.mse.castscreen", "com.qh.mse.utility", "com.qh.mse.account", "com.qh.mse.freenovel")));
        assertEquals(WalletPlugin.getInstance(), PluginManager.getPluginByName("com.qh.mse.wallet"));
        assertEquals("钱包", PluginManager.getPluginItem("com.qh.mse.wallet").getPluginTitle());
    }
}
