/*
 * Runs the start that follows consent by invoking LauncherApplication.initializeComponents through
 * reflection, then watches HolmesSdk from outside. A local HTTP server, whose URL goes into the
 * holmes.errorReportUrl system property, queues every request as its method plus its body. The
 * test first waits for the report of the failed native library load, then for the "active start"
 * line, and then switches offline mode through updateConfig while watching the holmes log tag for
 * a "collected: " line. The server and the property last for the whole class and are removed at
 * the end, together with the default uncaught exception handler that the start installed.
 */
package com.qihoo.antispam.holmes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.qihoo.antispam.holmes.config.SdkSettings;
import com.qihoo.antispam.holmes.config.RuntimeConfig;
import com.qihoo.browser.launcher.LauncherApplication;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import launcher.AppPrefs;
import launcher.HolmesLog;

/**
 * The start after consent (LauncherApplication.initializeComponents) runs HolmesSdk.init. The native library
 * is loaded once per class loader, so this class asks for a sandbox of its own (an instrumented
 * package that holds no class makes a fresh one).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "isolated.holmes")
public class HolmesSdkInitTest {
    /**
     * Filled on the server's thread and read on the test thread. The blocking queue lets the test
     * wait for the first report with a timeout.
     */
    private static final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // URL property is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/holmes/error", exchange -> {
            reports.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Set before the test method runs, so the report made during init is posted to this
        // server.
        System.setProperty("holmes.errorReportUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/holmes/error");
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("holmes.errorReportUrl");
        server.stop(0);
        // the app's crash handler (set up after consent) ends the process: leave none behind
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void consentedStartRunsToTheCollectorsReportsMissingNativeLibraryAndHonoursOfflineMode() throws Exception {
        // As the privacy dialog does once the user agrees.
        AppPrefs.getInstance().setPrivacyAgreed();
        // initializeComponents cannot be reached from this package, so it is looked up, made
        // accessible and invoked on the Robolectric application.
        Method initializeComponents = LauncherApplication.class.getDeclaredMethod("initializeComponents");
        initializeComponents.setAccessible(true);
        Application app = RuntimeEnvironment.getApplication();
        initializeComponents.invoke(app);

        // Waits up to 20 s. poll returns null on timeout, and the next assertion then fails with
        // "no error report".
        String report = reports.poll(20, TimeUnit.SECONDS);
        assertNotNull("no error report", report);
        // The body must begin with a fixed prefix, the SDK version and the device model field. The
        // failed load must then show up as UnsatisfiedLinkError further along in the body.
        assertTrue(report, report.startsWith("POST loadLibraryerror:sdkver:" + SdkSettings.sdkVersion + ":Devicemodel:"));
        assertTrue(report, report.contains(":error:java.lang.UnsatisfiedLinkError"));
        // Polls every 50 ms for up to 10 s, because the init log line can arrive after the report
        // does.
        long end = System.currentTimeMillis() + 10000;
        while (!activeStartLogged() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("HolmesContextImpl.init did not finish", activeStartLogged());

        // updateConfig: offline mode holds back the first collection (due 5 s after init), leaving it
        // lets the collection run
        HolmesLog.level = Log.INFO;
        HolmesSdk.updateConfig(app, offlineMode(true));
        // 6 s is longer than the first collection's 5 s due time, so no "collected: " line at this
        // point shows that offline mode held the collection back.
        Thread.sleep(6000);
        assertFalse("collected while offline", collected());
        HolmesSdk.updateConfig(app, offlineMode(false));
        end = System.currentTimeMillis() + 10000;
        while (!collected() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("no collection after leaving offline mode", collected());
    }

    /**
     * Builds a RuntimeConfig that sets only the offline flag and leaves every other field at its
     * default.
     */
    private static RuntimeConfig offlineMode(boolean offline) {
        RuntimeConfig config = new RuntimeConfig();
        config.mOfflineMode = offline;
        return config;
    }

    private static boolean activeStartLogged() {
        return logged("active start");
    }

    private static boolean collected() {
        return logged("collected: ");
    }

    /**
     * Matches by prefix against every message logged under the holmes tag so far. The log is never
     * cleared here, so a check that has once returned true keeps returning true.
     */
    private static boolean logged(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("holmes")) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }
}
