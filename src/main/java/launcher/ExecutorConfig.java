/*
 * Holds the pool size, keep-alive seconds, core-timeout switch and thread-name prefix for the io
 * and serial pools, and is created once through getInstance.
 */
package launcher;

public class ExecutorConfig {
    private static volatile ExecutorConfig instance;

    boolean ioAllowCoreTimeout;
    long ioKeepAlive;
    String ioThreadPrefix;
    boolean serialAllowCoreTimeout;
    long serialKeepAlive;
    String serialThreadPrefix;
    int poolSize;

    static ExecutorConfig getInstance() {
        if (instance == null) {
            instance = new ExecutorConfig();
        }
        return instance;
    }

    private ExecutorConfig() {
        poolSize = CpuConfig.maxPoolSize;
        ioKeepAlive = 10L;
        ioAllowCoreTimeout = true;
        ioThreadPrefix = "BpfTp-";
        serialKeepAlive = 10L;
        serialAllowCoreTimeout = true;
        serialThreadPrefix = "BpfStp-";
    }

    private static class CpuConfig {
        private static final int cpuCount = Runtime.getRuntime().availableProcessors();
        /**
         * Clamped to the range 2..8. With 4 cores, min(3, 8) = 3 and max(2, 3) = 3; a single core
         * gives max(2, 0) = 2; 16 cores give 8.
         */
        private static final int maxPoolSize = Math.max(2, Math.min(cpuCount - 1, 8));
    }
}
