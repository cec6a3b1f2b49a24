/*
 * Puts a finished collector back in the queue and arms one timer that will run the queue on the
 * executor.
 */
package com.qihoo.antispam.holmes.collector;

import com.qihoo.antispam.holmes.config.ResolvedConfig;
import com.qihoo.antispam.holmes.core.ContextCollector;
import com.qihoo.antispam.holmes.core.TaskScheduler;

import java.util.concurrent.ExecutorService;

/**
 * Runs a collector again every INTERVAL_MS (TaskScheduler holds the runs back in offline mode).
 */
public class TimedCollector {
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, that is thirty minutes.
     */
    static final long INTERVAL_MS = 30 * 60 * 1000L;

    private final ExecutorService executor;

    public TimedCollector(ResolvedConfig config, ExecutorService executor) {
        this.executor = executor;
    }

    public void next(ContextCollector collector) {
        TaskScheduler.schedule(collector);
        TaskScheduler.schedule(INTERVAL_MS, executor);
    }
}
