// Stand-in for the analytics core's ContentManager (net.renrira.dc.analytics.processing.storage): the one
// background executor all stats work runs on, in call order.
package net.renrira.dc.analytics.processing.storage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ContentManager {
    public static final ExecutorService G_ExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "dc-analytics");
            t.setDaemon(true);
            return t;
        }
    });

    /** Work for an app key runs on the one shared executor, so there is nothing to set up per key. */
    public static void init(String appKey) {
    }
}
