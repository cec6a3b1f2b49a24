/*
 * Requests are built as URL strings and run through one private execute method, which opens an
 * HttpURLConnection with 10-second connect and read timeouts. Results go to an HttpCallback, or
 * only to the log for send. Both entry points share one static cached thread pool, and request can
 * also run on the caller's thread. Any status other than 200 becomes an exception carrying the
 * code.
 */
package launcher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain HTTP over HttpURLConnection: GET requests with a callback, and fire-and-forget sends.
 */
public class HttpClient {
    private static final int TIMEOUT = 10000;
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
     * All state lives in static fields, so the instance itself holds nothing.
     */
    private static volatile HttpClient instance;
    /**
     * A cached pool reuses idle threads and makes new ones when all are busy, so many requests at
     * once can start many threads.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /** GET url with params added to the query; async runs it on a worker thread, else on the caller's. */
    public void request(String url, HashMap<String, String> params, final Map<String, String> headers,
                        final HttpCallback callback, boolean async) {
        StringBuilder full = new StringBuilder(url);
        try {
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    full.append(full.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
            }
        } catch (Exception ignored) {
        }
        final String target = full.toString();
        // The callback runs on whichever thread runs this task: a pool thread when async, the
        // caller's otherwise. UI code must switch threads itself.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    // The body is decoded as UTF-8 whatever charset the server declares.
                    body = new String(execute("GET", target, headers, null), "UTF-8");
                } catch (HttpException e) {
                    // Non-200 responses arrive here with their HTTP status; network and decoding
                    // errors take the next branch with code -1.
                    callback.onFailure(e, e.code, e.getMessage());
                    return;
                } catch (Throwable e) {
                    callback.onFailure(e, -1, e.toString());
                    return;
                }
                callback.onSuccess(body);
            }
        };
        if (async) {
            executor.execute(task);
        } else {
            task.run();
        }
    }

    /** Sends body with the given method on a worker thread; the response is not read further. */
    public static void send(final String method, final String url, final byte[] body) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    execute(method, url, null, body);
                } catch (Throwable e) {
                    Logger2.warn("HttpClient", "send " + url, e);
                }
            }
        });
    }

    private static byte[] execute(String method, String url, Map<String, String> headers, byte[] body) throws Exception {
        // The URL is escaped before parsing, so spaces and non-ASCII characters go out as percent
        // escapes.
        HttpURLConnection conn = (HttpURLConnection) new URL(toAscii(url)).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    // Entries with a null key or value are skipped.
                    if (e.getKey() != null && e.getValue() != null) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
            }
            // Output is enabled only when there is a body, and writing it before getResponseCode
            // sends it with the request.
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // Only 200 counts as success, so 201 or 204 also become an HttpException with that
            // code.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpException(code, conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads the whole body into memory; read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            // Disconnect runs on every path, including the exception thrown for a non-200 status.
            conn.disconnect();
        }
    }

    /** Escapes spaces, controls and non-ASCII characters as UTF-8 bytes, as Android's client does. */
    private static String toAscii(String url) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < url.length(); ) {
            // Walks by code point, so a character outside the basic plane, two chars long, is
            // escaped once as its four UTF-8 bytes.
            int cp = url.codePointAt(i);
            int n = Character.charCount(cp);
            // Printable ASCII from '!' to '~' is kept, including '%', so existing escapes are not
            // escaped again. Space, control characters, DEL and non-ASCII become %XX per UTF-8
            // byte: "a b" gives "a%20b" and "é" gives "%C3%A9".
            if (cp > 0x20 && cp < 0x7f) {
                out.append((char) cp);
            } else {
                for (byte b : url.substring(i, i + n).getBytes(StandardCharsets.UTF_8)) {
                    out.append('%').append(String.format("%02X", b & 0xff));
                }
            }
            i += n;
        }
        return out.toString();
    }

    /**
     * Carries the HTTP status so that request can pass it to onFailure.
     */
    private static class HttpException extends Exception {
        final int code;

        HttpException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
