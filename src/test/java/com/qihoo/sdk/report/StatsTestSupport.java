/*
 * Provides the shared setup for the stats tests. A local HTTP server records POSTed upload bodies.
 * A sequence of steps waits for the SDK executor and clears its static state by reflection. start
 * runs them in a fixed order: server, wait for the application's own init, reset, optional
 * consent, then QHStatAgent.init. stopServer flushes and resets again. posts and responseCode are
 * shared between the test thread and the server thread.
 */
package com.qihoo.sdk.report;

import android.app.Application;

import com.qihoo.browser.util.DottingUtil;
import com.qihoo.sdk.report.abtest.ABTestManager;
import com.qihoo.sdk.report.abtest.ABTestProvider;
import com.qihoo.sdk.report.config.ConfigManager;
import com.qihoo.sdk.report.config.ContextHolder;
import com.qihoo.sdk.report.header.HeaderBuilder;
import com.qihoo.sdk.report.store.EventStore;
import com.sun.net.httpserver.HttpServer;

import net.renrira.dc.analytics.processing.storage.ContentManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Shared by the stats tests: a stats server on 127.0.0.1 that records the POSTed bodies, and the
 * reset of the SDK's process-wide state between Robolectric applications. Tests that extend it
 * run with consent given and a fresh SDK.
 */
public abstract class StatsTestSupport {
    /**
     * The server thread adds bodies while tests read them, so a copy-on-write list is used.
     */
    static final List<String> posts = new CopyOnWriteArrayList<>();
    /**
     * Volatile, because tests write it and the server thread reads it for each upload.
     */
    static volatile int responseCode = 200;
    private static HttpServer server;
    Application app;

    @Before
    public void startStats() throws Exception {
        app = RuntimeEnvironment.getApplication();
        start(app, true);
    }

    @After
    public void stopStats() throws Exception {
        stopServer();
    }

    /**
     * Starts the server, waits for the stats init the application started, then gives the test a
     * fresh SDK under the app key (with consent given when asked).
     */
    static void start(Application app, boolean consent) throws Exception {
        startServer();
        joinInit();
        reset();
        if (consent) QHConfig.setSafeModel(app, false);
        QHStatAgent.init(app, DottingUtil.APP_KEY);
    }

    /** Waits for the background init DottingUtil.initAsync started. */
    static void joinInit() throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("DottingInit".equals(t.getName())) t.join(10000);
        }
    }

    static void startServer() throws Exception {
        posts.clear();
        responseCode = 200;
        // Port 0 picks a free port, published below through the qhstat.server system property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            int code = 404;
            // Only a POST to /upload is recorded and answered with responseCode. Any other request
            // gets 404.
            if ("POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().equals("/upload")) {
                posts.add(body);
                code = responseCode;
            }
            // A length of -1 sends the headers with no response body.
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("qhstat.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    static void stopServer() throws Exception {
        // Flushing first lets queued uploads reach the server before it stops.
        flush();
        if (server != null) server.stop(0);
        System.clearProperty("qhstat.server");
        reset();
    }

    /** Waits until the stats executor ran everything queued so far, including what those tasks queue. */
    static void flush() throws Exception {
        // Each round waits for an empty task queued after the current work. Four rounds cover
        // tasks that queued further tasks, up to that depth. A wait past 10 s throws and fails the
        // test.
        for (int i = 0; i < 4; i++) {
            ContentManager.G_ExecutorService.submit(() -> { }).get(10, TimeUnit.SECONDS);
        }
    }

    static void reset() throws Exception {
        // Flushing before clearing keeps queued tasks from running against half-cleared state.
        flush();
        set(QHStatAgent.class, "analyzer", null);
        ((Map<?, ?>) get(Analyzer.class, "instances")).clear();
        set(ContextHolder.class, "context", null);
        ((Map<?, ?>) get(ContextHolder.class, "configs")).clear();
        ((Map<?, ?>) get(ContextHolder.class, "holders")).clear();
        Object helper = get(EventStore.class, "helper");
        // The database helper is closed before it is dropped, so its connection does not stay
        // open.
        if (helper != null) ((android.database.sqlite.SQLiteOpenHelper) helper).close();
        set(EventStore.class, "helper", null);
        set(ConfigManager.class, "config", null);
        set(ActivityTracker.class, "started", false);
        set(ActivityTracker.class, "startedCount", 0);
        ((Map<?, ?>) get(ABTestManager.class, "managers")).clear();
        Object instances = get(ABTestProvider.class, "instances");
        // ABTestProvider.instances holds its entries in an inner field named map, which is cleared
        // in place.
        Field map = instances.getClass().getDeclaredField("map");
        map.setAccessible(true);
        ((Map<?, ?>) map.get(instances)).clear();
        set(HeaderBuilder.class, "cachedHeader", null);
        ((Map<?, ?>) get(HeaderBuilder.class, "headerCache")).clear();
    }

    /**
     * get and set read and write static fields only, because null is passed as the instance.
     */
    private static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
