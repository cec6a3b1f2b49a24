/*
 * The constructor resets app-wide update state, binds an HttpServer to a free local port and
 * publishes its address in the v5update.server system property; stop clears both. The handlers run
 * on the server's own threads. They record each index query in requests and log, then reply from
 * the index function or from the files map. That is why those lists and the map are synchronized
 * and the function is volatile. RecordingExecutor lets a test capture a fixed-delay task with its
 * timing and run it by hand.
 */
package com.qihoo.browser.update;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.qihoo.antivirus.update.UpdateCommand;
import com.qihoo.antivirus.update.UpdateService;
import com.qihoo.browser.plugin.PluginPrefs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Update server on 127.0.0.1 for tests: /v5/update answers with the JSON the test gives for the
 * request's query parameters, /files/NAME serves the bytes put under NAME; as a test rule it
 * stops after the test. pump() runs the app: it starts the update service for every intent sent
 * to it and turns the main looper. Updates that apps of earlier tests scheduled may reach it too:
 * tests look only at their own requests.
 */
public class V5TestServer extends ExternalResource {
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    /** "request TYPE" for each index request, and whatever the test adds. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /**
     * otherServices is a plain list because only pump fills it, on the test thread.
     */
    public final List<Intent> otherServices = new ArrayList<>();
    private final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<>());
    private final HttpServer server;
    /**
     * Until answer is called, every index request gets an empty JSON object.
     */
    private volatile Function<Map<String, String>, String> index = q -> "{}";

    public V5TestServer() {
        // The app's own periodic updates, scheduled a few seconds after it starts, wait a full interval.
        Application app = RuntimeEnvironment.getApplication();
        PluginPrefs.setPluginsUpdateTime(app, System.currentTimeMillis());
        PluginPrefs.setQHWebViewUpdateTime(app, System.currentTimeMillis());
        // The queue is emptied before the server starts, so commands left over from earlier tests
        // never meet this server.
        emptyQueue(app);
        try {
            // Port 0 lets the system pick a free port, read back through getAddress when the
            // property is set.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/v5/update", this::handleIndex);
        server.createContext("/files/", this::handleFile);
        server.start();
        System.setProperty("v5update.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * The queue is one per process: a command of an earlier test (or an update an earlier app
     * scheduled) whose service never ran, or whose result was lost when that test ended, would hold
     * it. The update jobs still running are stopped and the queue starts empty.
     */
    public static void emptyQueue(Application app) {
        // Running update jobs are stopped first, then the queue fields are reset.
        UpdateCommand.stopUpdate(app, null, 0);
        try {
            for (String name : new String[] {"currentCommand", "retryScheduled", "pendingCommands"}) {
                Field field = UpdateManager.class.getDeclaredField(name);
                field.setAccessible(true);
                // pendingCommands is cleared in place because the list object stays in the field;
                // currentCommand becomes null and retryScheduled false.
                if (name.equals("pendingCommands")) {
                    ((List<?>) field.get(UpdateManager.getInstance())).clear();
                } else {
                    field.set(UpdateManager.getInstance(), name.equals("retryScheduled") ? false : null);
                }
            }
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test instead of leaving the queue unreset.
            throw new AssertionError(e);
        }
    }

    public void answer(Function<Map<String, String>, String> index) {
        this.index = index;
    }

    public void put(String name, byte[] data) {
        files.put(name, data);
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("v5update.server");
    }

    /** As a test rule, the server stops after each test. */
    @Override
    protected void after() {
        stop();
    }

    private void handleIndex(HttpExchange exchange) throws IOException {
        // Uri yields decoded query values; if a key repeats, getQueryParameter keeps only its
        // first value.
        Uri uri = Uri.parse(exchange.getRequestURI().toString());
        Map<String, String> query = new HashMap<>();
        for (String key : uri.getQueryParameterNames()) {
            query.put(key, uri.getQueryParameter(key));
        }
        requests.add(query);
        // The v5up_type parameter is logged, e.g. request plug_fetch; a request without it logs
        // request null.
        log.add("request " + query.get("v5up_type"));
        String body = index.apply(query);
        // A null answer becomes a 500 with an empty body, which lets tests make the index request
        // fail.
        reply(exchange, body == null ? 500 : 200, body == null ? new byte[0] : body.getBytes("UTF-8"));
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        // The name is the path after /files/; an unknown name answers 404.
        byte[] data = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        reply(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data);
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        // HttpServer reads -1 as no body and 0 as a chunked body, so empty replies must pass -1.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        // Closing the body stream ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Runs the app until done holds (fails after 20 s), then 3 s of app time more so that the
     * last results arrive and the queue's pause after a command has passed.
     */
    public void pump(BooleanSupplier done) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The 20 s deadline is checked only in rounds where done does not hold.
        long end = System.currentTimeMillis() + 20000;
        // after is counted down only in rounds where done holds: 30 rounds of 100 ms looper time
        // give the 3 s, and if done turns false again the deadline applies again.
        int after = 30;
        while (after > 0) {
            if (done.getAsBoolean()) {
                after--;
            } else if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; log: " + log);
            }
            Intent intent;
            // Every queued start is drained each round: UpdateService intents run at once, the
            // rest are kept in otherServices.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.getComponent() != null
                        && UpdateService.class.getName().equals(intent.getComponent().getClassName())) {
                    // Each intent gets a fresh UpdateService instance started with start id 1.
                    Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
                } else {
                    otherServices.add(intent);
                }
            }
            // idleFor moves the looper clock 100 ms on so delayed messages become due; the short
            // real sleep gives the server and worker threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Keeps the task given to scheduleWithFixedDelay instead of running it. */
    public static class RecordingExecutor extends ScheduledThreadPoolExecutor {
        public Runnable task;
        public long initialDelayMs;
        public long periodMs;

        public RecordingExecutor() {
            // A single core thread; the overridden scheduleWithFixedDelay never hands it any work.
            super(1);
        }

        @Override
        public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay,
                                                         TimeUnit unit) {
            task = command;
            initialDelayMs = unit.toMillis(initialDelay);
            periodMs = unit.toMillis(delay);
            // The future is null, so code under test must not use it, e.g. to cancel the task.
            return null;
        }
    }
}
