/*
 * Hands out the shared serial scheduled executor held by ExecutorFactory.
 */
package launcher;

import java.util.concurrent.ScheduledExecutorService;

public class ExecutorProvider {
    public static ScheduledExecutorService getScheduledExecutor() {
        return ExecutorFactory.serialPool;
    }
}
