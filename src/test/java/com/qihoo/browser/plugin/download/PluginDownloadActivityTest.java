/*
 * Exercises PluginDownloadActivity. It receives the plug-in intent to start as originIntent and an
 * optional extraParam bundle holding failed_url. On Wi-Fi it sends a plug_fetch request to the V5
 * server, installs the plug-in through RePlugin, starts the original intent and finishes. Offline
 * it shows a toast and an error page whose web button opens failed_url in this app, and on mobile
 * data it asks first. Its presenter follows the shared PluginDownloadItem, so back cancels that
 * item and a restarted download still reports failure to the page.
 */
package com.qihoo.browser.plugin.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.qh.mse.R;
import com.qihoo.browser.plugin.AppContextHolder;
import com.qihoo.browser.plugin.PluginManager;
import com.qihoo.browser.update.V5TestServer;
import com.qihoo360.replugin.RePlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PluginDownloadActivityTest {
    private static final String RAFFLE = "com.qihoo360.mobilesafe.apullportal.RaffleActivity";
    private static final String SHARE = "com.qihoo.browser.share.wxapi.WXEntryActivity";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set before each activity is built so PluginManager lookups see this application.
        AppContextHolder.appContext = app;
    }

    /**
     * Replaces the active network with one of the given type. DetailedState and State are set
     * together so both kinds of connectivity check agree.
     */
    private void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * A wallet intent plus failed_url, the web page the error screen offers as its fallback.
     */
    private Intent downloadIntent() {
        Intent origin = new Intent().setClassName("com.qh.mse.wallet", RAFFLE);
        Bundle extra = new Bundle();
        extra.putString("failed_url", "https://wallet.example/raffle");
        return new Intent(app, PluginDownloadActivity.class).putExtra("originIntent", origin).putExtra("extraParam", extra);
    }

    @Test
    public void downloadsAndInstallsThePluginThenStartsTheOriginalIntentAndFinishes() throws Exception {
        V5TestServer server = new V5TestServer();
        try {
            // The apkplugx_ prefix plus the package gives the file name that the server answer
            // lists.
            final String file = "apkplugx_com.qh.mse.share";
            server.put(file, Files.readAllBytes(new File("src/test/plugins/sharex.jar").toPath()));
            // Only a query whose fetch_pn is the share package gets the file list; any other query
            // is answered with null.
            server.answer(q -> "com.qh.mse.share".equals(q.get("fetch_pn"))
                    ? "{\"files\":[{\"name\":\"" + file + "\",\"url\":\"/files/" + file + "\"}]}" : null);
            network(ConnectivityManager.TYPE_WIFI, true);
            // shortcut_extra gives the display name that appears in the downloading text checked
            // below.
            Intent origin = new Intent().setClassName("com.qh.mse.share", SHARE).putExtra("shortcut_extra", "分享");
            PluginDownloadActivity activity = Robolectric.buildActivity(PluginDownloadActivity.class,
                    new Intent(app, PluginDownloadActivity.class).putExtra("originIntent", origin)).setup().get();
            assertEquals(app.getString(R.string.plugin_downloading, "分享"),
                    ((android.widget.TextView) activity.findViewById(R.id.loading_text)).getText().toString());

            // pump drives the server and the download until the activity is finishing.
            server.pump(activity::isFinishing);

            assertTrue(server.requests.stream().anyMatch(q -> "plug_fetch".equals(q.get("v5up_type"))
                    && "com.qh.mse.share".equals(q.get("fetch_pn"))));
            assertEquals(1, RePlugin.getPluginVersion("com.qh.mse.share"));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(SHARE, started.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutNetworkItShowsTheToastAndTheErrorPageWithTryWeb() {
        network(ConnectivityManager.TYPE_WIFI, false);
        PluginDownloadActivity activity = Robolectric.buildActivity(PluginDownloadActivity.class, downloadIntent()).setup().get();
        // The failure text names the plug-in by its registered title, since this intent carries no
        // shortcut_extra.
        assertEquals(app.getString(R.string.network_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.plugin_loading_layout).getVisibility());
        assertEquals(app.getString(R.string.plugin_download_fail, "钱包"),
                ((android.widget.TextView) activity.findViewById(R.id.load_failed)).getText().toString());

        activity.findViewById(R.id.try_in_web_view).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://wallet.example/raffle", web.getDataString());
        // The web fallback is an ACTION_VIEW limited to this app's package, so the URL opens in
        // the host and not in another browser.
        assertEquals(app.getPackageName(), web.getPackage());

        activity.findViewById(R.id.error_finish).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onMobileDataItAsksBeforeDownloading() {
        // A mobile connection makes the activity stop at a confirmation dialog instead of
        // downloading, and the activity stays open.
        network(ConnectivityManager.TYPE_MOBILE, true);
        PluginDownloadActivity activity = Robolectric.buildActivity(PluginDownloadActivity.class, downloadIntent()).setup().get();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void backCancelsTheRunningDownload() {
        network(ConnectivityManager.TYPE_WIFI, true);
        PluginDownloadItem item = PluginManager.getPluginItem("com.qh.mse.wallet");
        // The item is already downloading when the activity starts, so the screen joins that
        // download and back has something to cancel.
        item.onDownloadStart();
        PluginDownloadActivity activity = Robolectric.buildActivity(PluginDownloadActivity.class, downloadIntent()).setup().get();
        activity.onBackPressed();
        assertTrue(item.isCanceled());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDownloadStartedAgainAfterCancelShowsItsOutcome() {
        network(ConnectivityManager.TYPE_WIFI, true);
        PluginDownloadItem item = PluginManager.getPluginItem("com.qh.mse.wallet");
        item.onDownloadStart();
        PluginDownloadActivity activity = Robolectric.buildActivity(PluginDownloadActivity.class, downloadIntent()).setup().get();
        // Cancel, start again with true, then fail the install on the same item. The page must
        // still react to the new run's outcome by hiding the loading layout and showing the reload
        // button.
        activity.mPresenter.cancelDownload();
        activity.mPresenter.startDownload(true);
        item.onInstallFailed();
        assertEquals(View.GONE, activity.findViewById(R.id.plugin_loading_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_reload_button).getVisibility());
    }
}
