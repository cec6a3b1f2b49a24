/*
 * Groups static helpers used across the SDK. The log methods print only when
 * QHStatAgent.isLoggingEnabled is true, and error does the same as logError. Device ids are
 * checked against QHConfig.isSafeModel first, so one switch both empties the ids and stops
 * uploads. uploadData reads each app key's rows from EventStore, fits them into the payload
 * EventReporter builds and sends it with HttpSender.
 */
package com.qihoo.sdk.report.common;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.qihoo.sdk.qhdeviceid.QHDevice;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.config.ReportPolicy;
import com.qihoo.sdk.report.event.EventReporter;
import com.qihoo.sdk.report.network.HttpSender;
import com.qihoo.sdk.report.store.EventStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import launcher.DeviceIdentifier;
import launcher.NetworkUtils;

/**
 * Logging, device facts and the upload of stored records.
 */
public class Logger {
    private static final String TAG = "QHStat";

    public static void logError(String tag, String msg) {
        logError(tag, msg, null);
    }

    public static void logError(String tag, String msg, Throwable t) {
        if (QHStatAgent.isLoggingEnabled()) Log.e(TAG, tag + ": " + msg, t);
    }

    public static void logInfo(String tag, String msg) {
        logInfo(tag, msg, null);
    }

    public static void logInfo(String tag, String msg, Throwable t) {
        if (QHStatAgent.isLoggingEnabled()) Log.i(TAG, tag + ": " + msg, t);
    }

    public static void debug(String tag, String msg) {
        if (QHStatAgent.isLoggingEnabled()) Log.d(TAG, tag + ": " + msg);
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        logError(tag, msg, t);
    }

    public static boolean isLogEnabled(int level, int want) {
        // Compares levels as numbers: level 3 with want 2 gives true, level 1 with want 2 gives
        // false.
        return level >= want;
    }

    public static String stackTraceOf(Throwable t) {
        return Log.getStackTraceString(t);
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    public static String getDateKey(Context context) {
        // Eight digits, year then month then day, in the device's time zone; uploadData records it
        // as the last send day.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** M2 of this device, as in the header; "" when the device gives no id (or in safe model). */
    public static String getDeviceMark(Context context) {
        return getM2(context, getImei(context));
    }

    public static String getM2(Context context, String imei) {
        String androidId = getAaid(context);
        // Missing parts count as empty: an IMEI of "" with an Android id "x1" hashes just "x1",
        // and with both empty no hash is taken.
        String raw = (imei == null ? "" : imei) + (androidId == null ? "" : androidId);
        return raw.isEmpty() ? "" : DigestUtil.md5(raw);
    }

    public static boolean isDebugMode(Context context) {
        // Reads the debuggable flag of the app's own ApplicationInfo, not QHConfig's debug switch.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** True when a Service class is on the calling stack. */
    public static boolean isCalledFromService(Context context, StackTraceElement[] stack, String model, String method) {
        if (stack == null) return false;
        for (StackTraceElement e : stack) {
            try {
                // Loads each frame's class without initialising it; frames whose class cannot be
                // loaded are skipped.
                if (Service.class.isAssignableFrom(Class.forName(e.getClassName(), false, Logger.class.getClassLoader()))) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    public static boolean shouldUploadNow(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static String getHostAppKey(Context context) {
        return QHConfig.getAppKey();
    }

    public static String getTimeIndex() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** The device's own ids are not read in safe model. */
    public static String getImei(Context context) {
        return QHConfig.isSafeModel(context) ? "" : QHDevice.getDeviceId(context, QHDevice.DataType.IMEI);
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getAaid(Context context) {
        return QHConfig.isSafeModel(context) ? "" : DeviceIdentifier.getAndroidId(context);
    }

    public static String getCpuInfo() {
        // The first supported ABI, or the hardware name when that list is empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.HARDWARE;
    }

    public static String getOperator(String simOperator) {
        return simOperator == null ? "" : simOperator;
    }

    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) return "none";
        // Any connected type other than Wi-Fi, Ethernet included, reports as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** A random id made once per install. */
    public static synchronized String getBid(Context context) {
        // synchronized so that two threads of this process cannot both create and store an id;
        // once stored, the same id is returned every time.
        SharedPreferences p = MultiprocessSharedPreferences.get(context, "qh_report_device");
        String bid = p.getString("bid", null);
        if (bid == null) {
            bid = UUID.randomUUID().toString();
            p.edit().putString("bid", bid).commit();
        }
        return bid;
    }

    public static void sendPendingData(Context context, boolean force) {
        uploadData(context, force);
    }

    public static void upload(Context context, boolean force) {
        uploadData(context, force);
    }

    /**
     * Sends the stored records of each app key as one JSON POST and deletes them once the server
     * took them. Nothing is sent in safe model, nor without a network unless forced.
     */
    public static synchronized void uploadData(Context context, boolean force) {
        // The method lock keeps two uploads in this process from loading and sending the same rows
        // at once.
        if (context == null || QHConfig.isSafeModel(context)) return;
        if (!force && !NetworkUtils.isNetworkAvailable(context)) return;
        // Each key is sent and deleted on its own; a failure for one is logged, and the loop goes
        // on with the next.
        for (String appKey : EventStore.appKeys(context)) {
            try {
                List<EventStore.Row> rows = EventStore.load(context, appKey);
                if (rows.isEmpty()) continue;
                JSONObject payload = EventReporter.createPayload(context, appKey);
                // Relies on the payload having a d array whose first object takes the records, and
                // an a object.
                JSONObject data = payload.getJSONArray("d").getJSONObject(0);
                data.put("type", 2);
                for (EventStore.Row row : rows) {
                    // Rows are grouped by type: rows of types e, e and p give
                    // {"type":2,"e":[r1,r2],"p":[r3]}, and a gets the key with count 3.
                    JSONArray list = data.optJSONArray(row.type);
                    if (list == null) {
                        list = new JSONArray();
                        data.put(row.type, list);
                    }
                    list.put(row.data);
                }
                payload.getJSONObject("a").put(appKey, rows.size());
                if (HttpSender.send(context, payload)) {
                    // Deletes exactly the rows that were loaded, so rows stored during the send
                    // stay for the next upload.
                    EventStore.delete(context, rows);
                    // The last send day is recorded only after a successful send.
                    ReportPolicy.mark(context, getDateKey(context), ReportPolicy.DateKey.LastSendDate.name());
                }
            } catch (Throwable e) {
                logError(TAG, "uploadData", e);
            }
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        // Returns null on failure, so callers treat it as no network.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Throwable e) {
            return null;
        }
    }
}
