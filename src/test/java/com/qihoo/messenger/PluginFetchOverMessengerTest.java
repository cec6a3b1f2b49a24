/*
 * Drives a plug-in fetch from request to install inside Robolectric. The first test gives consent
 * and runs the app's private component setup, so the main process serves the fetcher. It then
 * reaches the fetcher as a messenger client through the RePlugin global binder. From there it
 * steps by hand through the loading activity, the UpdateService command and the main looper until
 * the install result arrives. The second test calls V5PluginFetcherImpl directly twice and checks
 * that both listeners and both loading screens finish. A V5TestServer rule serves the files and
 * the manifest that lists them.
 */
package com.qihoo.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qh.mse.R;
import com.qihoo.antivirus.update.UpdateService;
import com.qihoo.browser.launcher.LauncherApplication;
import com.qihoo.browser.plugin.download.V5PluginFetcherImpl;
import com.qihoo.browser.plugin.download.fetchplugin.PluginLoadingActivity;
import com.qihoo.browser.plugin.download.fetchplugin.PluginStatusChangeInterface;
import com.qihoo.browser.plugin.download.fetchplugin.PluginStatusChangeSync;
import com.qihoo.browser.update.V5TestServer;
import com.qihoo.browser.v5plugin.api.IResultListener;
import com.qihoo.browser.v5plugin.api.IV5PluginFetcher;
import com.qihoo.browser.v5plugin.api.model.DownloadResult;
import com.qihoo.browser.v5plugin.api.model.InstallResult;
import com.qihoo.browser.v5plugin.api.model.V5Params;
import com.qihoo.messenger.replugin.ReMessenger;
import com.qihoo360.replugin.RePlugin;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import launcher.AppPrefs;

/**
 * A plug-in calls IV5PluginFetcher.fetchPlugin over the messenger channel that the app start
 * serves; the plug-in is downloaded from a local update server and installed, and the results come
 * back over the listener. The update queue and plug-in registry are process-wide, so this class asks
 * for a sandbox of its own (an instrumented package that holds no class makes a fresh one).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "isolated.pluginfetch")
public class PluginFetchOverMessengerTest {
    /**
     * The rule's server keeps file bodies by name and answers each manifest query with the lambda
     * passed to answer. Its requests field holds the query maps it received, in order.
     */
    @Rule
    public final V5TestServer server = new V5TestServer();

    @Before
    public void serveThePlugin() throws Exception {
        // The size 200000 fixes the progress steps asserted in the first test.
        server.put("fonts", new byte[200000]);
        server.put("pdfx.jar", Files.readAllBytes(new File("src/test/plugins/pdfx.jar").toPath()));
        // The data file is listed before the plug-in, so its progress events come first in the
        // recorded list.
        server.answer(q -> "{\"files\":[{\"name\":\"pdf_fonts.dat\",\"url\":\"/files/fonts\"},"
                + "{\"name\":\"apkplugx_com.qh.mse.pdf\",\"url\":\"/files/pdfx.jar\"}]}");
    }

    @After
    public void leaveNoCrashHandler() {
        // the app's crash handler (set up after consent) ends the process: leave none behind
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void pluginFetchDownloadsInstallsAndAnswersTheListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As the privacy dialog does once the user agrees: the main process serves V5PluginFetcherImpl.
        AppPrefs.getInstance().setPrivacyAgreed();
        // initializeComponents is private, so it is found by reflection and invoked on the
        // Robolectric application after consent is stored.
        Method initializeComponents = LauncherApplication.class.getDeclaredMethod("initializeComponents");
        initializeComponents.setAccessible(true);
        initializeComponents.invoke(app);

        // The client reaches the served fetcher only through the binder RePlugin holds under
        // ReMessenger.CHANNEL_NAME, wrapped in MessengerChannelTest.RemoteView.
        final IBinder channel = new MessengerChannelTest.RemoteView(RePlugin.getGlobalBinder(ReMessenger.CHANNEL_NAME));
        // The registry refuses every set and always returns that channel from get, so every call
        // on the proxy built by asClient().of goes through it.
        IV5PluginFetcher fetcher = MessengerBuilder.create().registry(new ChannelRegistry() {
            @Override
            public boolean set(IBinder binder) {
                return false;
            }

            @Override
            public IBinder get() {
                return channel;
            }
        }).asClient().of(IV5PluginFetcher.class);
        // Listener callbacks append here, and the polling loop below stops as soon as installs is
        // not empty.
        final List<DownloadResult> downloads = new ArrayList<>();
        final List<InstallResult> installs = new ArrayList<>();
        fetcher.fetchPlugin(new V5Params(1, "com.qh.mse.pdf", "pdfx"), new IResultListener() {
            @Override
            public void onDownload(DownloadResult result) {
                downloads.add(result);
            }

            @Override
            public void onInstall(InstallResult result) {
                installs.add(result);
            }
        });

        // fetchPlugin starts PluginLoadingActivity before any download. Robolectric only records
        // the intent, so the test builds the activity from it.
        Intent loading = shadowOf(app).getNextStartedActivity();
        assertEquals(PluginLoadingActivity.class.getName(), loading.getComponent().getClassName());
        Robolectric.buildActivity(PluginLoadingActivity.class, loading).setup();
        assertEquals("加载中：0%", loadingText());
        final List<String> shown = new ArrayList<>();
        // Each progress event records the dialog text shown at that moment, not the byte counts.
        // The listener is registered only after the dialog exists, because loadingText reads it.
        PluginStatusChangeInterface progressSeen = new PluginStatusChangeInterface() {
            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onDownloading() {
            }

            @Override
            public void onDownloadProgress(long total, long current) {
                shown.add(loadingText());
            }

            @Override
            public void onDownloadSuccess() {
            }

            @Override
            public void onDownloadFail() {
            }
        };
        PluginStatusChangeSync.register(progressSeen);

        // The update command is started from work on the main looper. Up to 100 rounds of 100 ms
        // simulated time (10 s) are idled until a started service appears. If none appears, update
        // stays null and the next assertion fails.
        Intent update = null;
        for (int i = 0; i < 100 && update == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            update = shadowOf(app).getNextStartedService();
        }
        assertNotNull("no update command", update);
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        // Robolectric does not run started services on its own, so UpdateService is created here
        // and handed the intent with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);

        // Each round sleeps 20 ms of real time, so work off the main thread can move on, then
        // idles the looper 20 ms to deliver posted callbacks. After 500 rounds (about 10 s) it
        // gives up and lets the assertions report what is missing.
        for (int i = 0; i < 500 && installs.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The first manifest query names the package from V5Params in fetch_pn.
        assertEquals("com.qh.mse.pdf", server.requests.get(0).get("fetch_pn"));
        assertEquals(1, downloads.size());
        assertEquals(0, downloads.get(0).getCode());
        // The expected progress below shows that percentages truncate. 65536 of 200000 is 32.8%,
        // shown as 32. 131072 is 65.5%, shown as 65. 196608 is 98.3%, shown as 98. The last 3392
        // bytes give 100, and the plug-in file, read in one step, gives 100 again.
        assertTrue(downloads.get(0).getPath(), downloads.get(0).getPath().endsWith("apkplugx_com.qh.mse.pdf"));
        // The data file comes in 64 KB steps of 200000 bytes, then the plug-in file in one step.
        assertEquals("[加载中：32%, 加载中：65%, 加载中：98%, 加载中：100%, 加载中：100%]", shown.toString());
        // Removing the listener stops it from recording dialog text for any later progress events.
        PluginStatusChangeSync.unregister(progressSeen);
        assertEquals(1, installs.size());
        assertEquals("install success", installs.get(0).getMsg());
        assertEquals(0, installs.get(0).getCode());
        // Version 2 is what the installed pdfx plug-in reports after the jar served above is
        // installed.
        assertEquals(2, RePlugin.getPluginInfo("pdfx").getVersion());
    }

    @Test
    public void twoFetchesAtOnceAnswerBothListenersAndCloseBothLoadingScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each query is answered from its own fetch_pn. For com.qh.mse.share the manifest lists
        // apkplugx_com.qh.mse.share at /files/sharex.jar.
        server.put("sharex.jar", Files.readAllBytes(new File("src/test/plugins/sharex.jar").toPath()));
        server.put("accountx.jar", Files.readAllBytes(new File("src/test/plugins/accountx.jar").toPath()));
        server.answer(q -> "{\"files\":[{\"name\":\"apkplugx_" + q.get("fetch_pn") + "\",\"url\":\"/files/"
                + q.get("fetch_pn").replace("com.qh.mse.", "") + "x.jar\"}]}");
        // The implementation is called directly, with no messenger, so both fetches start before
        // either finishes.
        V5PluginFetcherImpl fetcher = new V5PluginFetcherImpl();
        final List<String> installs = new ArrayList<>();
        for (final String name : new String[] {"share", "account"}) {
            fetcher.fetchPlugin(new V5Params(1, "com.qh.mse." + name, name + "x"), new IResultListener() {
                @Override
                public void onDownload(DownloadResult result) {
                }

                @Override
                public void onInstall(InstallResult result) {
                    installs.add(name + " " + result.getMsg());
                }
            });
        }
        // One loading activity is started per fetch, taken here in start order.
        PluginLoadingActivity first = Robolectric.buildActivity(PluginLoadingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        PluginLoadingActivity second = Robolectric.buildActivity(PluginLoadingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // server.pump is given the stop condition of two install results.
        server.pump(() -> installs.size() == 2);
        // The order share, then account, matches the order in which the fetches began.
        assertEquals("[share install success, account install success]", installs.toString());
        // Both screens finishing shows that each fetch closes its own screen and the second fetch
        // does not leave one open.
        assertTrue(first.isFinishing() && second.isFinishing());
    }

    /** The text of the loading dialog that PluginLoadingActivity shows. */
    private static String loadingText() {
        // Returns the text of the first TextView child of the loading view in the newest dialog,
        // or null when it has none.
        ViewGroup loadingView = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_loading_view);
        for (int i = 0; i < loadingView.getChildCount(); i++) {
            View child = loadingView.getChildAt(i);
            if (child instanceof TextView) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }
}
