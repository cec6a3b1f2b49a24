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
import android.os.Looper;
import android.view.View;

import com.qh.mse.R;
import com.qihoo.browser.plugin.AppContextHolder;
import com.qihoo.browser.plugin.PluginManager;
import com.qihoo360.replugin.model.PluginInfo;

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
import java.nio.file.StandardCopyOption;

import launcher.PluginInstallListener;
import launcher.PluginInstaller;

@RunWith(RobolectricTestRunner.class)
public class PluginDownloadActivityTest {
    private static final String RAFFLE = "com.qihoo360.mobilesafe.apullportal.RaffleActivity";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
    }

    private void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private Intent downloadIntent() {
        Intent origin = new Intent().setClassName("com.qh.mse.wallet", RAFFLE);
        Bundle extra = new Bundle();
        extra.putString("failed_url", "https://wallet.example/raffle");
        return new Intent(app, PluginDownloadActivity.class).putExtra("originIntent", origin).putExtra("extraParam", extra);
    }

    @Test
    public void installedDownloadStartsTheOriginalIntentAndFinishes() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, true);
        final PluginDownloadItem item = PluginManager.getPluginItem("com.qh.mse.wallet");
        item.onDownloadStart();  // the delivery of the file is the updater's part; this screen follows the item
        PluginDownloadActivity activity = Robolectric.buildActivity(PluginDownloadActivity.class, downloadIntent()).setup().get();
        assertEquals(app.getString(R.string.plugin_downloading, "钱包"),
                ((android.widget.TextView) activity.findViewById(R.id.loading_text)).getText().toString());

        File file = new File(app.getCacheDir(), "ins_apkplugx_com.qh.mse.wallet");
        Files.copy(new File("src/test/plugins/walletx.jar").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        new PluginInstaller(new PluginInstallListener() {
            @Override
            public void onInstallSuccess(PluginInfo info) {
                item.onInstallSuccess(info);
            }

            @Override
            public void onInstallFailed() {
                item.onInstallFailed();
            }
        }).install(file);

        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RAFFLE, started.getComponent().getClassName());
    }

    @Test
    public void withoutNetworkItShowsTheToastAndTheErrorPageWithTryWeb() {
        network(ConnectivityManager.TYPE_WIFI, false);
        PluginDownloadActivity activity = Robolectric.buildActivity(PluginDownloadActivity.class, downloadIntent()).setup().get();
        assertEquals(app.getString(R.string.network_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.plugin_loading_layout).getVisibility());
        assertEquals(app.getString(R.string.plugin_download_fail, "钱包"),
                ((android.widget.TextView) activity.findViewById(R.id.load_failed)).getText().toString());

        activity.findViewById(R.id.try_in_web_view).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://wallet.example/raffle", web.getDataString());
        assertEquals(app.getPackageName(), web.getPackage());

        activity.findViewById(R.id.error_finish).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onMobileDataItAsksBeforeDownloading() {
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
        item.onDownloadStart();
        PluginDownloadActivity activity = Robolectric.buildActivity(PluginDownloadActivity.class, downloadIntent()).setup().get();
        activity.onBackPressed();
        assertTrue(item.isCanceled());
        assertTrue(activity.isFinishing());
    }
}
