/*
 * Runs submitted tasks on the given ScheduledExecutorService, either at once or after a delay in
 * milliseconds. Each task is wrapped in a TrackedTask, which sets the executing thread-local on
 * the running thread for as long as the task runs.
 */
package launcher;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class BackgroundExecutor implements BackgroundScheduler {
    private final ScheduledExecutorService scheduler;
    /**
     * Per-thread flag. It reads false on any thread that has never run a TrackedTask.
     */
    private final ThreadLocal<Boolean> executing = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return defaultValue();
        }

        protected Boolean defaultValue() {
            return false;
        }
    };

    BackgroundExecutor(ScheduledExecutorService scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void execute(Runnable task) {
        scheduler.execute(new TrackedTask(task));
    }

    @Override
    public void executeDelayed(Runnable task, long delayMillis) {
        scheduler.schedule(new TrackedTask(task), delayMillis, TimeUnit.MILLISECONDS);
    }

    private class TrackedTask implements Runnable {
        private final Runnable task;

        private TrackedTask(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            executing.set(true);
            try {
                task.run();
            } finally {
                // The reset is in finally so that a pooled thread is not left flagged when the
                // task throws.
                executing.set(false);
            }
        }
    }
}
