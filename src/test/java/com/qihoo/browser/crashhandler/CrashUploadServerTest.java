/*
 * Tests crash uploading against a local HTTP server whose base URL is placed in the
 * crashreport.server property. Crashes are saved by calling the default uncaught exception handler
 * directly. CrashHandlerManager.scheduleUpload is then driven by advancing the Robolectric clock
 * one second at a time while the test thread sleeps. The server records each request's query,
 * which holds the sign, and its body. The listener records one "type:count" entry per upload pass.
 * The tests parse the multipart bodies with PART and DUMP to check crash types, uploaded file
 * names and signatures. Every test gets a fresh server, and the property and default handler are
 * reset afterwards.
 */
package com.qihoo.browser.crashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import launcher.Md5Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class CrashUploadServerTest {
    /**
     * Captures a part's name and its single-line value. After the name line it skips any further
     * header lines and the blank line, then takes the text up to the next CRLF.
     */
    private static final Pattern PART = Pattern.compile(
            "name=\"([^\"]+)\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)\r\n");
    /**
     * Captures the numeric stem of the uploaded zip's file name, which matches the saved
     * .stacktrace name without its suffix.
     */
    private static final Pattern DUMP = Pattern.compile(
            "name=\"crash_dump_file\"; filename=\"(\\d+)\\.stacktrace\\.zip\"");

    /**
     * These lists are synchronized because the server's threads and the upload's listener add to
     * them while the test thread reads them.
     */
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<>());
    private final List<String> counts = Collections.synchronizedList(new ArrayList<>());
    private final List<String> signs = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/c/report", exchange -> {
            signs.add(exchange.getRequestURI().getQuery());
            // ISO-8859-1 maps every byte to exactly one char, so binary zip bytes survive the
            // decoding and the regexes still see the text parts.
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            // the fifth upload is refused
            byte[] reply = (bodies.size() == 5 ? "{\"errno\":7,\"errmsg\":\"busy\"}" : "{\"errno\":0}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty("crashreport.server", "http://127.0.0.1:" + server.getAddress().getPort());
        CrashHandlerManager.setListener(new CrashReportListener() {
            @Override
            public void onCrashUpload(String crashType, Map<String, String> extras, int count) {
                // Entries look like "crash_java:4". ":no wid" is appended only when the extras
                // lack a wid key, so the exact expected strings also prove that wid was sent.
                counts.add(crashType + ":" + count + (extras.containsKey("wid") ? "" : ":no wid"));
            }

            @Override
            public void onCrashExit() {
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("crashreport.server");
        // Removes the handler the crashes went through, so that no later test inherits it.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void newestFiveAreUploadedAndOnlyAcceptedOnesDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Seven crashes saved one clock second apart give seven distinct file names.
        for (int i = 0; i < 7; i++) {
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(new Thread("worker"), new IllegalStateException("crash " + i));
            // crash file names have whole seconds
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        File dir = app.getDir("socrash", Context.MODE_PRIVATE);
        String[] saved = dir.list((d, name) -> name.endsWith(".stacktrace"));
        // Sorted by name so that subList(2, 7) later selects the five newest of the seven.
        Arrays.sort(saved);
        assertEquals(7, saved.length);

        CrashHandlerManager.scheduleUpload();
        // Each round advances the clock by 1 s and sleeps 50 ms, for at most 100 rounds. The loop
        // stops once the listener has reported and no .zip file is left in the directory.
        for (int i = 0; i < 100 && (counts.isEmpty() || dir.list((d, n) -> n.endsWith(".zip")).length > 0); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(50);
        }

        // One pass, with a count of 4: five uploads were sent and the server refused the fifth.
        assertEquals(Collections.singletonList("crash_java:4"), counts);
        assertEquals(5, bodies.size());
        List<String> uploaded = new ArrayList<>();
        for (int i = 0; i < bodies.size(); i++) {
            String body = bodies.get(i);
            Matcher dump = DUMP.matcher(body);
            assertTrue(dump.find());
            uploaded.add(dump.group(1) + ".stacktrace");
            List<String> values = new ArrayList<>();
            Matcher part = PART.matcher(body);
            while (part.find()) {
                values.add(part.group(2));
                if (part.group(1).equals("crash_type")) {
                    assertEquals("java", part.group(2));
                }
            }
            // A fixed value joins the part values. The list is then sorted, joined with dots and
            // hashed with MD5, and the result must equal the sign query of the same request. For
            // example, the values b, a and the fixed value sort and join as "a.b.<fixed>".
            values.add("SIGN_SECRET_PLACEHOLDER");
            Collections.sort(values);
            assertEquals("sign=" + Md5Utils.md5Hex(String.join(".", values)), signs.get(i));
        }
        Collections.sort(uploaded);
        // saved is ordered oldest first, so indexes 2 to 6 are the five newest. This shows that
        // the two oldest were never uploaded.
        assertEquals(Arrays.asList(saved).subList(2, 7), uploaded);
        // the two oldest were trimmed, the four accepted deleted, the refused one kept
        assertEquals(1, dir.list((d, name) -> name.endsWith(".stacktrace")).length);
        assertEquals(0, dir.list((d, name) -> name.endsWith(".zip")).length);
    }

    @Test
    public void nativeDumpsAreUploadedApartFromJavaCrashes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(new Thread("worker"), new IllegalStateException("java crash"));
        File dir = app.getDir("socrash", Context.MODE_PRIVATE);
        // Places native dumps in the directory's root and in its "other" subdirectory, next to one
        // saved Java crash.
        File other = new File(dir, "other");
        assertTrue(other.mkdirs());
        for (File dump : new File[] {new File(dir, "main_1.dmp"), new File(other, "renderer_2.dmp"),
                new File(other, "plugin_3.dmp")}) {
            Files.write(dump.toPath(), "native".getBytes(StandardCharsets.UTF_8));
        }

        CrashHandlerManager.scheduleUpload();
        // Waits until four listener entries arrive, one for each crash kind, advancing the clock
        // as in the first test.
        for (int i = 0; i < 100 && counts.size() < 4; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(50);
        }

        Collections.sort(counts);
        // The list is sorted before comparing. The root dump reports as crash_native and the
        // renderer dump as crash_native_renderer, and the remaining dump under "other" falls to
        // crash_native_other, each with a count of 1.
        assertEquals(Arrays.asList("crash_java:1", "crash_native:1", "crash_native_other:1",
                "crash_native_renderer:1"), counts);
        assertEquals(4, bodies.size());
        List<String> types = new ArrayList<>();
        for (String body : bodies) {
            Matcher part = PART.matcher(body);
            while (part.find()) {
                if (part.group(1).equals("crash_type")) {
                    types.add(part.group(2));
                }
            }
        }
        Collections.sort(types);
        // Every dump body carries crash_type "native", whatever its listener type, and the Java
        // crash carries "java".
        assertEquals(Arrays.asList("java", "native", "native", "native"), types);
    }

    @Test
    public void heartbeatGoesToTheCrashServer() throws Exception {
        List<String> beats = Collections.synchronizedList(new ArrayList<>());
        // Adds a heartbeat path to this test's server only, since setUp creates a new server for
        // each test.
        server.createContext("/d/hb", exchange -> {
            beats.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });

        CrashUploader.sendHeartbeat();
        // Polls for up to 5 s. No clock advance is needed, because sendHeartbeat is not driven by
        // the scheduled upload.
        for (int i = 0; i < 100 && beats.isEmpty(); i++) {
            Thread.sleep(50);
        }

        assertEquals(1, beats.size());
        assertTrue(beats.get(0).startsWith("sign="));
    }

    @Test
    public void alteredCrashFileIsDroppedUnsent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(new Thread("worker"), new IllegalStateException("boom"));
        File file = app.getDir("socrash", Context.MODE_PRIVATE)
                .listFiles((d, name) -> name.endsWith(".stacktrace"))[0];
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath())));
        // Changes crash_stack after the file was saved. The upload must then drop the file unsent,
        // delete it, and report a count of 0.
        saved.put("crash_stack", "edited");
        Files.write(file.toPath(), saved.toString().getBytes(StandardCharsets.UTF_8));

        CrashHandlerManager.scheduleUpload();
        for (int i = 0; i < 100 && counts.isEmpty(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(50);
        }

        assertEquals(Collections.singletonList("crash_java:0"), counts);
        assertEquals(0, bodies.size());
        assertFalse(file.exists());
    }
}
