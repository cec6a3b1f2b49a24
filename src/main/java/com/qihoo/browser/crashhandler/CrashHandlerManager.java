/*
 * Static entry point for crash handling, shared by the whole process. init stores the application
 * context and debug flag and installs the uncaught-exception handler. Other setters register the
 * upload strategy, a listener for upload results, and extra key/value data for crash messages.
 * scheduleUpload posts a delayed upload of stored crashes through LogicHandler, and that upload
 * uses appContext, so init must run first.
 */
package com.qihoo.browser.crashhandler;

import android.content.Context;

import launcher.LogicHandler;

public class CrashHandlerManager {
    static Context appContext;
    static boolean debugMode;
    static CrashReportListener listener;

    /**
     * Volatile so that getStrategy's double-checked creation gives other threads a fully built
     * object.
     */
    private static volatile CrashStrategy strategy;

    private static void checkNotNull(Object object, String name) {
        if (object == null) {
            throw new RuntimeException(name + "should not be null!!!");
        }
    }

    public static void init(Context appContext, boolean debugMode) {
        checkNotNull(appContext, "appContext");
        CrashHandlerManager.appContext = appContext;
        CrashHandlerManager.debugMode = debugMode;

        UncaughtHandler.install();
    }

    public static void setStrategy(CrashStrategy strategy) {
        checkNotNull(strategy, "strategy");
        CrashHandlerManager.strategy = strategy;
    }

    public static void scheduleUpload() {
        // Read once into a local, so a concurrent setStrategy cannot change it between the check
        // and the use. getStrategy is not called here, so if no strategy was set nothing is
        // scheduled; a default CrashStrategy returns -1 and also never schedules.
        CrashStrategy strategy = CrashHandlerManager.strategy;
        if (strategy == null) {
            // just skip
            return;
        }
        long delay = strategy.getUploadDelay();
        if (delay <= 0) {
            return;
        }

        LogicHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CrashSender.uploadAllCrash(appContext);
            }
        }, delay);
    }

    static CrashStrategy getStrategy() {
        if (strategy == null) {
            synchronized (CrashHandlerManager.class) {
                if (strategy == null)
                    strategy = new CrashStrategy();
            }
        }
        return strategy;
    }

    public static void addExtra(String key, String value) {
        CrashMessageExtra.register(key, value);
    }

    public static void setActivityName(String activityName) {
        CrashMessageExtra.register("activityName", activityName);
    }

    public static void setListener(CrashReportListener listener) {
        CrashHandlerManager.listener = listener;
    }
}
