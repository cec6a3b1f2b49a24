/*
 * Runs one task at a time, even on a multi-threaded executor. execute queues a SerialTask, and
 * each SerialTask, when it finishes, pulls the next queued task and hands it to the executor.
 * currentTask and pendingTasks are guarded by this object's lock, and delays are timed on the
 * separate scheduler.
 */
package launcher;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 串行调度器：任务按提交顺序排队，前一个任务执行完毕后才把下一个任务提交给{@link Executor}。
 */
class SerialExecutor implements Scheduler {
    /**
     * Non-null while a task is handed off or running. Null means the next execute call may start
     * its task immediately.
     */
    private Runnable currentTask;
    private final ArrayDeque<Runnable> pendingTasks = new ArrayDeque<Runnable>();
    private final ThreadLocal<Boolean> executing = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return defaultValue();
        }

        protected Boolean defaultValue() {
            return false;
        }
    };

    private final Executor executor;
    private final ScheduledExecutorService scheduler;


    SerialExecutor(Executor executor, ScheduledExecutorService scheduler) {
        this.executor = executor;
        this.scheduler = scheduler;
    }

    private class SerialTask implements Runnable {
        private final Runnable task;

        private SerialTask(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                executing.set(true);
                task.run();
            } finally {
                executing.remove();
                // Runs in finally so that a task which throws still releases the next one.
                scheduleNext();
            }
        }
    }

    private void scheduleNext() {
        synchronized (this) {
            currentTask = pendingTasks.poll();
            if (currentTask != null) {
                executor.execute(currentTask);
            }
        }
    }


    @Override
    public void execute(Runnable task) {
        synchronized (this) {
            pendingTasks.offer(new SerialTask(task));
            // Example: A is submitted while the queue is idle and starts at once. B then waits in
            // the queue until A's finally polls it.
            if (currentTask == null) {
                scheduleNext();
            }
        }
    }

    @Override
    public void executeDelayed(final Runnable task, long delayMillis) {
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // The delay only postpones queueing, so the task may start later still if other
                // tasks are pending.
                execute(task);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }
}
