/*
 * Checks how PluginShortcutHelper.dispatchIntent routes shortcut intents. When the named plug-in
 * is installed and enabled, it starts the target activity in that plug-in. When the plug-in is
 * missing and the network is up, it opens PluginDownloadActivity with the original intent and with
 * the data URL as failed_url. With the network down, the URL opens in the solrador browser
 * plug-in, and a disabled plug-in ends there too. A novel URL without plug-in extras is rewritten
 * and sent to the reader plug-in through the download screen.
 */
package com.qihoo.browser.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.qihoo.browser.plugin.download.PluginDownloadActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import launcher.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class ShortcutDispatchTest {
    private static final String RAFFLE = "com.qihoo360.mobilesafe.apullportal.RaffleActivity";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set for every test so the helper and the plug-in registry see this application.
        AppContextHolder.appContext = app;
    }

    /**
     * Builds an intent shaped like a pinned shortcut: the SHORTCUT2 action, the pluginIntent type
     * marker, the plug-in package and activity as extras, and the data URL kept as the fallback.
     */
    private Intent walletShortcut() {
        Intent intent = new Intent("com.qihoo.browser.action.SHORTCUT2");
        intent.setDataAndType(Uri.parse("https://wallet.example/raffle"), "com.qihoo.browser.pluginIntent");
        intent.putExtra("com.qihoo.browser.pluginIntent.name", "com.qh.mse.wallet");
        intent.putExtra("com.qihoo.browser.pluginIntent.activity", RAFFLE);
        intent.putExtra("shortcut_extra", "wallet_icon");
        return intent;
    }

    /**
     * Changes the status of the existing active network in place, which relies on Robolectric
     * providing a default active network.
     */
    private void setNetwork(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(up
                ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void installedPluginStartsThroughTheFramework() throws Exception {
        assertNotNull(PluginTestFiles.install("walletx.jar"));
        // true means the helper handled the intent. The start is recorded on the application's
        // shadow because the helper is given the application.
        assertTrue(PluginShortcutHelper.dispatchIntent(app, walletShortcut()));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.qh.mse.wallet", started.getComponent().getPackageName());
        assertEquals(RAFFLE, started.getComponent().getClassName());
    }

    @Test
    public void missingPluginOpensTheDownloadScreenWithTheUrlToFallBackTo() {
        // The network is up and the wallet is not installed, so the helper takes the download
        // path.
        setNetwork(true);
        assertTrue(PluginShortcutHelper.dispatchIntent(app, walletShortcut()));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PluginDownloadActivity.class.getName(), started.getComponent().getClassName());
        Intent origin = started.getParcelableExtra("originIntent");
        assertEquals(RAFFLE, origin.getComponent().getClassName());
        assertEquals("https://wallet.example/raffle", started.getBundleExtra("extraParam").getString("failed_url"));
    }

    @Test
    public void withoutNetworkTheUrlOpensInTheBrowserPlugin() throws Exception {
        // Only the browser plug-in is installed, and with the network down the wallet cannot be
        // fetched.
        assertNotNull(PluginTestFiles.install("solrador.jar"));
        setNetwork(false);
        assertTrue(PluginShortcutHelper.dispatchIntent(app, walletShortcut()));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("solrador", started.getComponent().getPackageName());
        assertEquals("com.qihoo.browser.BrowserActivity", started.getComponent().getClassName());
        assertEquals("https://wallet.example/raffle", started.getDataString());
    }

    @Test
    public void disabledPluginIsNotLaunchedEvenWhenInstalled() throws Exception {
        PluginTestFiles.install("walletx.jar");
        PluginTestFiles.install("solrador.jar");
        // Re-enabled in finally because AppPrefs keeps its state for the whole process, which
        // would leak into other tests.
        AppPrefs.getInstance().disablePlugin("com.qh.mse.wallet");
        try {
            PluginShortcutHelper.dispatchIntent(app, walletShortcut());
        } finally {
            AppPrefs.getInstance().enablePlugin("com.qh.mse.wallet");
        }
        // The disabled wallet is treated like a missing one, so the URL falls back to the browser
        // plug-in.
        assertEquals("solrador", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void novelUrlIsHandledByTheReaderPlugin() {
        setNetwork(true);
        // A plain ACTION_MAIN intent with only a data URL; the helper picks the reader plug-in
        // from the URL alone.
        Intent intent = new Intent(Intent.ACTION_MAIN, Uri.parse("http://ebooks.example/ebook/top/?src=llq"));
        assertTrue(PluginShortcutHelper.dispatchIntent(app, intent));
        Intent origin = shadowOf(app).getNextStartedActivity().getParcelableExtra("originIntent");
        assertEquals("com.qh.mse.browserreader", origin.getComponent().getPackageName());
        // The host and path are rewritten, while the src value llq is carried over.
        assertEquals("https://books.example/mbook/index.php?m=MBook&c=Index&a=recommend&src=llq", origin.getDataString());
    }
}
