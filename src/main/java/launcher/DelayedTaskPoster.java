/*
 * The task goes to the background scheduler of ExecutorHolder instead of running on the caller's
 * thread.
 */
package launcher;

/**
 * Runs a task on the background scheduler once the delay has passed.
 */
public class DelayedTaskPoster {

    public static void post(Runnable task, long delayMs) {
        ExecutorHolder.getInstance().getBackgroundScheduler().executeDelayed(task, delayMs);
    }
}
