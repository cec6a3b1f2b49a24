/*
 * Creates the two process-wide pools in a static initializer when the class is first used, reading
 * ExecutorConfig values: an io pool of poolSize threads and a serial pool of one thread. Each pool
 * is a ScheduledThreadPoolExecutor wrapped in ShutdownIgnoringExecutor, so callers cannot stop
 * these shared pools.
 */
package launcher;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorFactory {
    public static final ScheduledExecutorService ioPool;
    public static final ScheduledExecutorService serialPool;

    static {
        ExecutorConfig config = ExecutorConfig.getInstance();

        ioPool = createIoPool(config);
        serialPool = createSerialPool(config);
    }

    private static ScheduledExecutorService newPool(String name, int maximumPoolSize, long keepAlive,
                                                    boolean allowCoreTimeout) {
        // maximumPoolSize becomes the core size, and a ScheduledThreadPoolExecutor keeps its
        // thread count at the core size.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(maximumPoolSize,
                new NamedThreadFactory(name));
        // Keep-alive is set before core timeout is enabled, because allowCoreThreadTimeOut(true)
        // rejects a zero keep-alive. With the configured 10, idle threads exit after ten seconds.
        executor.setKeepAliveTime(keepAlive, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(allowCoreTimeout);
        return new ShutdownIgnoringExecutor(executor);
    }

    static ScheduledExecutorService createIoPool(ExecutorConfig config) {
        return newPool(config.ioThreadPrefix, config.poolSize, config.ioKeepAlive, config.ioAllowCoreTimeout);
    }

    static ScheduledExecutorService createSerialPool(ExecutorConfig config) {
        return newPool(config.serialThreadPrefix, 1, config.serialKeepAlive,
                config.serialAllowCoreTimeout);
    }

    static class NamedThreadFactory implements ThreadFactory {

        private final AtomicInteger counter = new AtomicInteger(1);

        private final String prefix;

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // Thread names run prefix1, prefix2 and so on; the first io thread is BpfTp-1.
            return new Thread(runnable, prefix + counter.getAndIncrement());
        }
    }
}
