/*
 * Keeps the server's stats config as one JSON object, cached in memory and persisted in a
 * preference file, and answers the log level, flag, report-switch and sampling queries from it.
 * The cache is filled lazily from preferences on first use and cleared by loadConfig. After a
 * successful download, checkUpdate replaces it and records the date key, so the server is asked at
 * most once per date key. Every reader goes through config(), so none sees a null cache.
 */
package com.qihoo.sdk.report.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.common.Logger;
import com.qihoo.sdk.report.common.MultiprocessSharedPreferences;
import com.qihoo.sdk.report.network.HttpSender;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

/**
 * The server's stats config, fetched at most once a day and kept in preferences:
 * {"cf": control flags, "pf": policy flags, "ll": log level, "off": [switched-off reports],
 * "sr": sampling rate 0-100}. Without one every switch is on.
 */
public class ConfigManager {
    private static final String PREFS = "qh_report_remote";
    /**
     * Cached config, where null means it has not yet been read from preferences. All reads and
     * writes of it hold the class lock.
     */
    private static JSONObject config = null;
    private static final Random random = new Random();

    private static SharedPreferences prefs(Context context) {
        return MultiprocessSharedPreferences.get(context, PREFS);
    }

    /**
     * A stored value that fails to parse becomes an empty object, so every query then returns its
     * default.
     */
    private static synchronized JSONObject config(Context context) {
        if (config == null) {
            try {
                config = new JSONObject(prefs(context).getString("config", "{}"));
            } catch (Throwable e) {
                config = new JSONObject();
            }
        }
        return config;
    }

    public static void loadConfig(Context context, String dateKey) {
        synchronized (ConfigManager.class) {
            // Dropping the cache makes the following config() call re-read the stored value.
            config = null;
        }
        config(context);
        // The server is asked only when the stored check date differs from this date key. A
        // missing stored date always differs.
        if (!dateKey.equals(prefs(context).getString("checked", null))) {
            checkUpdate(context, Logger.getHostAppKey(context));
        }
    }

    /** Fetches the config once per day; nothing is asked in safe model. */
    public static void checkUpdate(Context context, String appKey) {
        String dateKey = Logger.getDateKey(context);
        // A null app key, safe model or an already-checked date skips the request. A failed
        // request or an unparsable body leaves the stored config and check date unchanged, so a
        // later call tries again.
        if (appKey == null || QHConfig.isSafeModel(context) || dateKey.equals(prefs(context).getString("checked", null))) {
            return;
        }
        String body = HttpSender.get(context, "config?k=" + appKey);
        if (body == null) return;
        try {
            JSONObject fresh = new JSONObject(body);
            // commit writes synchronously, so the config and its check date are stored together
            // before the cache switches to the new object.
            prefs(context).edit().putString("config", fresh.toString()).putString("checked", dateKey).commit();
            synchronized (ConfigManager.class) {
                config = fresh;
            }
        } catch (Throwable e) {
            Logger.logError("ConfigManager", "checkUpdate", e);
        }
    }

    public static int getLogLevel(Context context) {
        return config(context).optInt("ll", 0);
    }

    public static ControlFlag getPolicy(Context context) {
        return new ControlFlag(config(context).optString("pf", ""));
    }

    public static ControlFlag getControlFlag(Context context) {
        return new ControlFlag(config(context).optString("cf", ""));
    }

    public static boolean isReportEnabled(Context context, String name) {
        JSONArray off = config(context).optJSONArray("off");
        // A missing off array leaves every report enabled.
        for (int i = 0; off != null && i < off.length(); i++) {
            if (name.equals(off.optString(i))) return false;
        }
        return true;
    }

    /** Type "None" is always kept; others are kept at the config's rate. */
    public static boolean shouldSample(Context context, String samplingType) {
        if ("None".equals(samplingType)) return true;
        int rate = config(context).optInt("sr", 100);
        // nextInt(100) gives 0 to 99. So rate 100 always keeps, 0 never keeps, and 30 keeps about
        // 30 calls in 100.
        return random.nextInt(100) < rate;
    }
}
