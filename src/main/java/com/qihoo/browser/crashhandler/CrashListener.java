/*
 * Runs on the crashing thread, before the crash is saved or handed on.
 */
package com.qihoo.browser.crashhandler;

/**
 * Asked first by UncaughtHandler; returning true swallows the throwable.
 */
public interface CrashListener {
    boolean onCrash(Thread thread, Throwable ex);
}
