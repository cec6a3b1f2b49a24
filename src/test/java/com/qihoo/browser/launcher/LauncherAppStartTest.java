/*
 * Checks what LauncherApplication sets up in the main process: the "main" process label, its
 * ExecutorSet registered with ServiceLocator, and two global binders published through RePlugin.
 * It then shows that initializeComponents alone installs no browser plug-in until consent is
 * stored, after which agreed installs it under the name solrador.
 */
package com.qihoo.browser.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.qihoo360.replugin.RePlugin;

import launcher.ExecutorSet;
import launcher.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherAppStartTest extends LauncherTestSupport {
    @Test
    public void mainProcessSetsUpFrameworkAndStartsTheRestAfterConsent() {
        LauncherApplication la = (LauncherApplication) app;
        assertEquals("main", la.getProcessType().getProcessLabel());
        assertSame(la.getExecutorSet(), ServiceLocator.getService(ExecutorSet.class));
        assertNotNull(RePlugin.getGlobalBinder("local_host_manager"));
        assertNotNull(RePlugin.getGlobalBinder("local_weather_manager"));

        // safe mode until consent: the shipped browser plug-in is not installed yet
        la.initializeComponents();
        // Before consent, calling initializeComponents leaves com.qh.mse.browser uninstalled.
        assertFalse(RePlugin.isPluginInstalled("com.qh.mse.browser"));

        LauncherTestSupport.agreed(app);
        assertTrue(RePlugin.isPluginInstalled("com.qh.mse.browser"));
        assertEquals("solrador", RePlugin.getPluginInfo("com.qh.mse.browser").getName());
    }
}
