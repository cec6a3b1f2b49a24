/*
 * Saves error reports as inactive rows of type error in EventStore at level L5, keyed by app key.
 * There is one reporter per app key. start installs a default uncaught-exception handler once per
 * reporter: it saves the stack trace with extra info crash, then passes the exception on to the
 * handler installed before it. The static report overloads save directly, and the second one saves
 * only when Logger.isLogEnabled allows the given level against the server's log level.
 */
package com.qihoo.sdk.report.error;

import android.content.Context;

import com.qihoo.sdk.report.common.JsonUtil;
import com.qihoo.sdk.report.common.Logger;
import com.qihoo.sdk.report.config.ConfigManager;
import com.qihoo.sdk.report.store.EventStore;

import net.renrira.dc.analytics.Config;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Error reports, stored with the events and sent with the next upload. start() also catches the
 * app's uncaught exceptions as reports before passing them on.
 */
public class ErrorReporter {
    private static final HashMap<String, ErrorReporter> instances = new HashMap<>();
    private final String appKey;
    /**
     * Guards start so each reporter installs its handler only once. Reporters of different app
     * keys each install one, and each chains onto the handler before it.
     */
    private boolean started = false;

    private ErrorReporter(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized ErrorReporter getInstance(String appKey) {
        ErrorReporter r = instances.get(appKey);
        if (r == null) {
            r = new ErrorReporter(appKey);
            instances.put(appKey, r);
        }
        return r;
    }

    public synchronized void start(final Context context) {
        if (started) return;
        started = true;
        // Captured before being replaced, so the exception still reaches the earlier handler after
        // it is saved.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // A failure while saving is swallowed, so the exception is still passed on below.
                try {
                    save(context, appKey, Logger.getStackTraceString(e), "crash");
                } catch (Throwable ignored) {
                }
                if (previous != null) previous.uncaughtException(t, e);
            }
        });
    }

    public static void report(Context context, String appKey, String errorInfo, String extraInfo) {
        save(context, appKey, errorInfo, extraInfo);
    }

    /** An error inside the SDK itself, kept only when the server's log level asks for this level. */
    public static void report(Context context, String stack, String tag, int level) {
        try {
            // Any failure here, including one from reading the config, is dropped, so reporting an
            // SDK error never throws.
            if (Logger.isLogEnabled(ConfigManager.getLogLevel(context), level)) {
                save(context, Logger.getHostAppKey(context), stack, tag);
            }
        } catch (Throwable e) {
        }
    }

    private static void save(Context context, String appKey, String errorInfo, String extraInfo) {
        // Nothing is stored without both a context and an app key.
        if (context == null || appKey == null) return;
        JSONObject obj = new JSONObject();
        JsonUtil.put(obj, "info", errorInfo);
        JsonUtil.put(obj, "extra", extraInfo);
        JsonUtil.put(obj, "ts", System.currentTimeMillis());
        // The row stays in the store until that app key's records are next uploaded and deleted.
        EventStore.insert(context, appKey, "error", obj, false, Config.DataLevel.L5);
    }
}
