/*
 * Hands out the main, background and serial schedulers that callers use.
 */
package launcher;

public interface ExecutorSet {
    MainScheduler getMainScheduler();

    BackgroundScheduler getBackgroundScheduler();

    Scheduler getSerialScheduler();

    Scheduler newSerialScheduler();
}
