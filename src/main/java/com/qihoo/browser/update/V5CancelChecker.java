/*
 * The defaults do nothing and never cancel, so a command behaves the same with this base class as
 * with no checker.
 */
package com.qihoo.browser.update;

/**
 * Hooks of one command: onPreUpdate runs just before it starts, isCanceled is asked before it starts
 * and on each result while it runs.
 */
public class V5CancelChecker {
    public void onPreUpdate(V5DownloadCommand command) {
    }

    public boolean isCanceled(V5DownloadCommand command) {
        return false;
    }
}
