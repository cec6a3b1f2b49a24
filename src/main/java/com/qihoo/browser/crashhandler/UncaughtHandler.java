/*
 * Chains into the default handler once per process. Each crash goes first to the optional
 * CrashListener. Then it is built into a CrashMessage from the strategy and the registered extras,
 * and saved before the process is handed on.
 */
package com.qihoo.browser.crashhandler;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The process-wide handler: saves each uncaught throwable as a crash file, then hands over to the
 * report listener's exit, or to the handler that was there before when no listener is set.
 */
public class UncaughtHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Volatile because app code sets it while whichever thread crashes reads it. uncaughtException
     * reads it once into a local.
     */
    private static volatile CrashListener crashListener;

    private final Thread.UncaughtExceptionHandler previous;

    private UncaughtHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static void install() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skips a second install, so the handler never wraps itself and a crash is never saved
        // twice.
        if (current instanceof UncaughtHandler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(current));
    }

    public static void setListener(CrashListener listener) {
        crashListener = listener;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        CrashListener listener = crashListener;
        // A listener that returns true skips saving, exit and delegation alike.
        if (listener != null && listener.onCrash(thread, ex)) {
            return;
        }
        if (CrashHandlerManager.debugMode) {
            Log.e("UncaughtHandler", "uncaught in " + thread.getName(), ex);
        }
        // Saved before exit or delegation, because either of them may end the process.
        CrashSender.saveCurrentCrash(buildMessage(thread, ex));

        if (CrashHandlerManager.listener != null) {
            CrashHandlerManager.listener.onCrashExit();
        } else if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }

    private static CrashMessage buildMessage(Thread thread, Throwable ex) {
        StringWriter stack = new StringWriter();
        ex.printStackTrace(new PrintWriter(stack));
        CrashStrategy strategy = CrashHandlerManager.getStrategy();

        CrashMessage message = new CrashMessage(null);
        message.stackTrace = stack.toString();
        message.threadName = thread.getName();
        message.crashTime = System.currentTimeMillis();
        message.startTime = strategy.getStartDelay();
        message.appKey = strategy.getAppKey();
        message.channelId = strategy.getChannelId();
        message.version = strategy.getVersion();
        message.subChannel = strategy.getSubChannel();
        message.extras.putAll(CrashMessageExtra.getAll());
        // Built last, after every other field and the extras are set, so makeKey is given the
        // finished message.
        message.key = CrashKeys.makeKey(message);
        return message;
    }
}
