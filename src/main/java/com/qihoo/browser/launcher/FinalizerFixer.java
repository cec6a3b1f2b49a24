/*
 * Schedules a delayed repair of finalizer-thread crashes when a preference enables it. After 5
 * seconds, or 10 when useLongDelay is set, it installs an uncaught-crash listener that swallows
 * crashes on the two finalizer daemon threads. It then runs the launcher.FinalizerFixer repair and
 * records the outcome as the finalfix crash extra.
 */
package com.qihoo.browser.launcher;

import android.content.Context;

import com.qihoo.browser.crashhandler.CrashListener;
import com.qihoo.browser.crashhandler.CrashMessageExtra;
import com.qihoo.browser.crashhandler.UncaughtHandler;
import com.qihoo.browser.util.DottingUtil;

import launcher.AppPrefs;
import launcher.Logger2;
import launcher.Scheduler;

public class FinalizerFixer {
    private final Context context;
    private final boolean useLongDelay;

    private FinalizerFixer(Context context, boolean useLongDelay) {
        this.context = context;
        this.useLongDelay = useLongDelay;
    }

    public static FinalizerFixer create(Context context, boolean useLongDelay) {
        return new FinalizerFixer(context, useLongDelay);
    }

    void schedule(Scheduler scheduler) {
        // Nothing is scheduled when the preference is off; the check runs at schedule time, not
        // when the task fires.
        if (!isEnabled()) return;
        scheduler.executeDelayed(new Runnable() {
            @Override
            public void run() {
                applyFinalFix();
            }
        }, getDelay());
    }

    private void applyFinalFix() {
        registerSkipFinalCrash();
        // finalfix is set to -1 before the repair, so a crash inside fix() is reported with that
        // value; afterwards it is 1 for success and 0 for failure.
        String mark = "-1";
        CrashMessageExtra.register("finalfix", mark);
        launcher.FinalizerFixer fixer = new launcher.FinalizerFixer(false);
        mark = fixer.fix() ? "1" : "0";
        CrashMessageExtra.register("finalfix", mark);
    }

    private void registerSkipFinalCrash() {
        UncaughtHandler.setListener(new CrashListener() {
            @Override
            public boolean onCrash(Thread thread, Throwable ex) {
                // true is returned only for these two thread names, after logging and reporting;
                // every other thread gets false.
                if ("FinalizerWatchdogDaemon".equals(thread.getName())
                        || "FinalizerDaemon".equals(thread.getName())) {
                    Logger2.error("FinalizerFixer", "finalize crash skipped!!!", ex);
                    DottingUtil.onErrorSafe(context, ex, null);
                    return true;
                }
                return false;
            }
        });
        CrashMessageExtra.register("skipfinalcrash", "true");
    }

    private boolean isEnabled() {
        return AppPrefs.getInstance().shouldFixFinalizerCrash();
    }

    private int getDelay() {
        return useLongDelay ? 10000 : 5000;
    }
}
