package com.qihoo.antispam.holmes.collector;

import com.qihoo.antispam.holmes.config.ResolvedConfig;
import com.qihoo.antispam.holmes.core.ContextCollector;
import com.qihoo.antispam.holmes.core.TaskScheduler;

import java.util.concurrent.ExecutorService;

/**
 * Runs a collector again every INTERVAL_MS while not in offline mode.
 */
public class TimedCollector {
    static final long INTERVAL_MS = 30 * 60 * 1000L;

    private final ResolvedConfig config;
    private final ExecutorService executor;

    public TimedCollector(ResolvedConfig config, ExecutorService executor) {
        this.config = config;
        this.executor = executor;
    }

    public void next(ContextCollector collector) {
        if (config.offlineMode) {
            return;
        }
        TaskScheduler.schedule(collector);
        TaskScheduler.schedule(INTERVAL_MS, executor);
    }
}
