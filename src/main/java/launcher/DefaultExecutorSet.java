/*
 * Builds the scheduler set over two shared pools. Background work goes straight to threadPool,
 * while serial schedulers run their tasks on threadPool and use singleThreadPool only to time
 * delays. The main, background and default serial schedulers are created once and returned by the
 * getters; newSerialScheduler gives a separate queue over the same pools.
 */
package launcher;

import java.util.concurrent.ScheduledExecutorService;

class DefaultExecutorSet implements ExecutorSet {
    private final ScheduledExecutorService threadPool;
    private final ScheduledExecutorService singleThreadPool;

    private final MainScheduler mainScheduler;
    private final BackgroundScheduler backgroundScheduler;
    private final Scheduler serialScheduler;

    DefaultExecutorSet(ScheduledExecutorService threadPool,
                       ScheduledExecutorService singleThreadPool) {
        this.threadPool = threadPool;
        this.singleThreadPool = singleThreadPool;

        this.mainScheduler = new MainThreadExecutor();
        this.backgroundScheduler = new BackgroundExecutor(threadPool);
        this.serialScheduler = new SerialExecutor(threadPool, singleThreadPool);
    }

    @Override
    public MainScheduler getMainScheduler() {
        return mainScheduler;
    }

    @Override
    public BackgroundScheduler getBackgroundScheduler() {
        return backgroundScheduler;
    }

    @Override
    public Scheduler getSerialScheduler() {
        return serialScheduler;
    }

    @Override
    public Scheduler newSerialScheduler() {
        return new SerialExecutor(threadPool, singleThreadPool);
    }
}
