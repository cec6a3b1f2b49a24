/*
 * Sends and fetches over HttpURLConnection, with 15-second connect and read timeouts. send POSTs a
 * JSON payload to the upload path and reports only success or failure. get reads a path's body as
 * UTF-8. Both log and swallow every exception, returning false or null, and always disconnect in
 * finally.
 */
package com.qihoo.sdk.report.network;

import android.content.Context;

import com.qihoo.sdk.report.common.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the stats server. Its address is the system property "qhstat.server", by default the
 * placeholder host.
 */
public class HttpSender {
    private static final int TIMEOUT = 15000;

    /**
     * The path is joined to the base with a slash, so a base that ends in a slash gives a double
     * slash.
     */
    static String url(String path) {
        return System.getProperty("qhstat.server", "https://stat.example") + "/" + path;
    }

    /** POSTs the payload as JSON; true on a 2xx answer. */
    public static boolean send(Context context, JSONObject payload) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url("upload")).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Opening the output stream connects. The request is complete once the response code
            // is read below.
            OutputStream out = conn.getOutputStream();
            out.write(payload.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Every code outside 200 to 299 gives false.
            return code >= 200 && code < 300;
        } catch (Throwable e) {
            Logger.logError("HttpSender", "send", e);
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** GETs a path of the server; the body on a 2xx answer, else null. */
    public static String get(Context context, String path) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url(path)).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            // A non-2xx answer returns null without reading the body.
            if (code < 200 || code >= 300) return null;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies until read returns -1 at the end of the stream.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
            in.close();
            // The whole body is decoded at once, so a multi-byte character split across two reads
            // stays intact.
            return bos.toString("UTF-8");
        } catch (Throwable e) {
            Logger.logError("HttpSender", "get", e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
