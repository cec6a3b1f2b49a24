/*
 * Makes a single-thread executor whose worker is a daemon, so it never keeps the process alive by
 * itself.
 */
package com.qihoo.antispam.holmes.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ExecutorFactory {
    /** One daemon worker, so tasks run in the order they were submitted. */
    public static ExecutorService create() {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Every thread gets the same fixed name.
                Thread t = new Thread(r, "holmes");
                t.setDaemon(true);
                return t;
            }
        });
    }
}
