/*
 * Common contract for the main, background and serial schedulers.
 */
package launcher;

/**
 * 提供提交可执行任务到指定调度器的功能
 */
public interface Scheduler {
    void execute(Runnable task);

    void executeDelayed(Runnable task, long delayMillis);
}
