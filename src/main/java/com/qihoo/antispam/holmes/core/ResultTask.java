/*
 * run wraps compute, logging the return code on success and any Throwable, Errors included, on
 * failure, so nothing escapes to the executor thread.
 */
package com.qihoo.antispam.holmes.core;

import launcher.HolmesLog;

/**
 * A task for an executor whose failure is logged instead of being kept in a Future nobody reads.
 */
public abstract class ResultTask implements Runnable {

    protected abstract int compute() throws Exception;

    @Override
    public void run() {
        try {
            int code = compute();
            HolmesLog.info(null, "%s done: %d", getClass().getName(), code);
        } catch (Throwable e) {
            HolmesLog.warn(e, "%s failed", getClass().getName());
        }
    }
}
