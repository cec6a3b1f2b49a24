/*
 * Lazily builds one shared ExecutorSet on the first getInstance call. createDefault makes fresh
 * sets over the same static pools.
 */
package launcher;

public class ExecutorHolder {
    private static class Holder {
        private static final ExecutorSet INSTANCE = createDefault();
    }

    public static ExecutorSet getInstance() {
        return Holder.INSTANCE;
    }

    public static ExecutorSet createDefault() {
        return new DefaultExecutorSet(ExecutorFactory.ioPool, ExecutorFactory.serialPool);
    }
}
