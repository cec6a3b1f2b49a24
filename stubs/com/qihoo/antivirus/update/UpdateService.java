// Stand-in for the maker's V5 update service (process ":update"). For each command it asks the update
// server which files to deliver, stores them in the directory the command names and broadcasts every
// step as com.qihoo.antivirus.update.action.*_E to this package. The server address is the system
// property "v5update.server" (default: a placeholder host).
//   GET <server>/v5/update?product=..&version=..&<params>  ->  {"files":[{"name","url","md5"}],
//   "app":{"title","version","versionCode","md5","url","description","force"}}   (app: optional)
package com.qihoo.antivirus.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class UpdateService extends Service {
    static final String ACTION_UPDATE = "com.qihoo.antivirus.update.action.UPDATE";
    static final String ACTION_DOWNLOAD_APK = "com.qihoo.antivirus.update.action.DOWNLOAD_APK";
    static final String ACTION_STOP = "com.qihoo.antivirus.update.action.STOP";
    static final String EXTRA_PRODUCT = "product";
    static final String EXTRA_VERSION = "version";
    static final String EXTRA_ARGS = "args";
    static final String EXTRA_UPDATE_ID = "updateId";
    static final String EXTRA_REASON = "reason";
    static final String EXTRA_MOBILE_ALLOWED = "mobileAllowed";
    static final String EXTRA_URL = "url";

    private static final String EVENT = "com.qihoo.antivirus.update.action.";
    private static final Map<String, Job> JOBS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static volatile String lastApkUrl;

    static String serverUrl() {
        return System.getProperty("v5update.server", "https://update.v5.example");
    }

    static void abort(String updateId) {
        for (Job job : JOBS.values()) {
            if (updateId == null || updateId.equals(job.id)) {
                job.aborted = true;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && (ACTION_UPDATE.equals(intent.getAction())
                || ACTION_DOWNLOAD_APK.equals(intent.getAction()))) {
            Job job = new Job(getApplicationContext(), "v5u" + NEXT_ID.incrementAndGet(), intent);
            JOBS.put(job.id, job);
            new Thread(job, "V5Update-" + job.id).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        abort(null);
        super.onDestroy();
    }

    private static class Job implements Runnable {
        private final Context context;
        private final String id;
        private final Intent command;
        private volatile boolean aborted;

        Job(Context context, String id, Intent command) {
            this.context = context;
            this.id = id;
            this.command = command;
        }

        @Override
        public void run() {
            boolean apk = ACTION_DOWNLOAD_APK.equals(command.getAction());
            String info = null;
            int result = 0;
            try {
                info = apk ? downloadApk() : update();
                if (info == null && !apk) {
                    result = 1;
                }
            } catch (Exception e) {
                result = 1;
                send("ERROR_E", "info", (apk ? "3" : "1") + e);
            } finally {
                JOBS.remove(id);
            }
            send("UPDATE_OVER_E", "url", serverUrl(), "info", info, "cmd", apk ? "apk" : "update",
                    "result", result);
        }

        /** Returns "" when every file was delivered, null when one failed. */
        private String update() throws Exception {
            Bundle args = command.getBundleExtra(EXTRA_ARGS);
            @SuppressWarnings("unchecked")
            HashMap<String, String> params = (HashMap<String, String>) args.getSerializable("params");
            File dir = new File(args.getString("dir"));
            Uri.Builder builder = Uri.parse(serverUrl() + "/v5/update").buildUpon()
                    .appendQueryParameter("product", String.valueOf(command.getIntExtra(EXTRA_PRODUCT, 0)))
                    .appendQueryParameter("version", command.getStringExtra(EXTRA_VERSION));
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    builder.appendQueryParameter(e.getKey(), e.getValue());
                }
            }
            URL indexUrl = new URL(builder.build().toString());
            JSONObject index = new JSONObject(new String(fetch(indexUrl), "UTF-8"));
            JSONObject app = index.optJSONObject("app");
            if (app != null) {
                lastApkUrl = new URL(indexUrl, app.getString("url")).toString();
            }
            send("UPDATE_CHECK_OVER_E", "info", app != null ? app.toString() : null);

            JSONArray files = index.optJSONArray("files");
            if (files == null || files.length() == 0) {
                send("UPDATED_FILE_NOTIFY_E", "path", null, "error", true);
                return "";
            }
            boolean allDelivered = true;
            send("DATA_FILE_DOWNLOAD_BEGIN_E");
            for (int i = 0; i < files.length() && !aborted; i++) {
                JSONObject f = files.getJSONObject(i);
                String name = new File(f.getString("name")).getName();
                try {
                    File target = download(new URL(indexUrl, f.optString("url", name)), new File(dir, name),
                            f.optString("md5", null), "DATA_FILE_PROGRESS_E");
                    send("UPDATED_FILE_NOTIFY_E", "path", target.getAbsolutePath(), "error", false);
                } catch (IOException e) {
                    allDelivered = false;
                    send("ERROR_E", "info", "2" + name);
                }
            }
            send("DATA_FILE_DOWNLOAD_END_E");
            return allDelivered ? "" : null;
        }

        /** Returns the path of the downloaded package. */
        private String downloadApk() throws Exception {
            String url = command.getStringExtra(EXTRA_URL);
            if (url == null) {
                url = lastApkUrl;
            }
            if (url == null) {
                throw new IOException("no package to download");
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm != null ? cm.getActiveNetworkInfo() : null;
            if (!command.getBooleanExtra(EXTRA_MOBILE_ALLOWED, false)
                    && network != null && network.getType() == ConnectivityManager.TYPE_MOBILE) {
                throw new IOException("mobile network not allowed");
            }
            String name = Uri.parse(url).getLastPathSegment();
            File target = new File(context.getFilesDir(), name != null ? name : "update.apk");
            return download(new URL(url), target, null, "APP_PROGRESS_E").getAbsolutePath();
        }

        private byte[] fetch(URL url) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(url.openConnection(), out, null, null);
            return out.toByteArray();
        }

        private File download(URL url, File target, String md5, String progressAction) throws IOException {
            File tmp = new File(target.getPath() + ".tmp");
            target.getParentFile().mkdirs();
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                OutputStream out = new FileOutputStream(tmp);
                try {
                    copy(url.openConnection(), out, digest, progressAction);
                } finally {
                    out.close();
                }
                if (md5 != null && !md5.equalsIgnoreCase(hex(digest.digest()))) {
                    throw new IOException("md5 mismatch: " + target.getName());
                }
                if ((target.exists() && !target.delete()) || !tmp.renameTo(target)) {
                    throw new IOException("cannot store " + target);
                }
                return target;
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            } finally {
                tmp.delete();
            }
        }

        private void copy(URLConnection conn, OutputStream out, MessageDigest digest, String progressAction)
                throws IOException {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            long total = conn.getContentLengthLong();
            InputStream in = conn.getInputStream();
            try {
                byte[] buf = new byte[16 * 1024];
                long done = 0;
                long reported = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (aborted) {
                        throw new IOException("aborted");
                    }
                    out.write(buf, 0, n);
                    if (digest != null) {
                        digest.update(buf, 0, n);
                    }
                    done += n;
                    if (progressAction != null && done - reported >= 64 * 1024) {
                        reported = done;
                        send(progressAction, "current", done, "total", total);
                    }
                }
                if (progressAction != null) {
                    send(progressAction, "current", done, "total", total < 0 ? done : total);
                }
            } finally {
                in.close();
            }
        }

        private static String hex(byte[] bytes) {
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }

        /** Broadcasts one step; key/value pairs become extras. Nothing is sent once aborted. */
        private void send(String event, Object... extras) {
            if (aborted) {
                return;
            }
            Intent intent = new Intent(EVENT + event).setPackage(context.getPackageName());
            intent.putExtra(EXTRA_UPDATE_ID, id);
            for (int i = 0; i + 1 < extras.length; i += 2) {
                String key = (String) extras[i];
                Object value = extras[i + 1];
                if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else if (value instanceof Long) {
                    intent.putExtra(key, (Long) value);
                } else if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else {
                    intent.putExtra(key, (String) value);
                }
            }
            context.sendBroadcast(intent);
        }
    }
}
