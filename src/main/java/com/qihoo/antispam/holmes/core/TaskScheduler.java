/*
 * All state is static and shared by the whole process: one daemon Timer thread, a pending list
 * without duplicates, and the config whose offlineMode holds runs back. schedule(collector) only
 * queues. Nothing runs until schedule(delay, executor) arms the timer, and each firing drains the
 * whole queue at once.
 */
package com.qihoo.antispam.holmes.core;

import com.qihoo.antispam.holmes.config.ResolvedConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

/**
 * Queues collectors and runs them on an executor after a delay. While the scheduled config is in
 * offline mode nothing runs: the queue is looked at again after the same delay, so collection
 * resumes once offline mode is left.
 */
public class TaskScheduler {
    private static final Timer timer = new Timer("holmes-scheduler", true);
    private static final List<ContextCollector> pending = new ArrayList<>();
    private static ResolvedConfig config;

    public static synchronized void setConfig(ResolvedConfig resolvedConfig) {
        config = resolvedConfig;
    }

    public static synchronized void schedule(ContextCollector collector) {
        // Neither ContextCollector nor ResultTask overrides equals, so the same instance is queued
        // at most once however often it reschedules.
        if (!pending.contains(collector)) {
            pending.add(collector);
        }
    }

    public static void schedule(final long delayMs, final ExecutorService executor) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runPending(delayMs, executor);
            }
        }, delayMs);
    }

    private static void runPending(long delayMs, ExecutorService executor) {
        List<ContextCollector> tasks;
        synchronized (TaskScheduler.class) {
            if (config != null && config.offlineMode) {
                // Re-arms with the same delay and leaves the queue untouched. With a null config,
                // runs are never held back.
                schedule(delayMs, executor);
                return;
            }
            // Copied and cleared under the lock, then executed outside it, so collectors queued
            // while these run land in the next batch.
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        for (ContextCollector collector : tasks) {
            executor.execute(collector);
        }
    }
}
