/*
 * Reaches into the runtime's finalizer daemon object through reflection. It looks up the class and
 * its static INSTANCE once and caches both, then either clears the finalizingObject field or moves
 * the finalizingStartedNanos field into the future. Each entry method runs the lazy lookup first
 * and then the field write, returning true on success. Any failure, including a class or field
 * that a platform version lacks, is logged and returned as false.
 */
package launcher;

import java.lang.reflect.Field;

/**
 * Fixes {@code java.lang.Daemons.FinalizerDaemon#finalizingObject}.
 */
class FinalizerDaemonFixer {

    /**
     * Set together with daemonInstance by initDaemon and reused on later calls.
     */
    private Class<?> daemonClass;
    private Object daemonInstance;

    private void initDaemon() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        // Caches after the first successful lookup. If the lookup fails, daemonInstance stays
        // null, so the next call tries again.
        if (daemonInstance != null) {
            return;
        }

        daemonClass = Class.forName("java.lang.Daemons$FinalizerDaemon");
        Field instanceField = daemonClass.getDeclaredField("INSTANCE");
        instanceField.setAccessible(true);
        // INSTANCE is static, so get receives null as its receiver.
        daemonInstance = instanceField.get(null);
    }
    
    boolean fixFinalizingObject(){
        try {
            initDaemon();
            clearFinalizingObject();
            return true;
        } catch (Throwable ex) {
            Logger2.error("FinalizerFixer", "resetFinalizingObject", ex);
        }
        return false;
    }
    
    private void clearFinalizingObject() throws IllegalAccessException, NoSuchFieldException {
        Field finalizingObjectField = daemonClass.getDeclaredField("finalizingObject");
        finalizingObjectField.setAccessible(true);
        finalizingObjectField.set(daemonInstance, null);
    }

    boolean fixFinalizingStartedNanos(){

        try {
            initDaemon();
            setFinalizingStartedNanos();
            return true;
        } catch (Throwable ex) {
            Logger2.error("FinalizerFixer", "resetFinalizingStartedNanos", ex);
        }
        return false;
    }

    private void setFinalizingStartedNanos() throws IllegalAccessException, NoSuchFieldException {
        Field finalizingStartedNanosField = daemonClass.getDeclaredField("finalizingStartedNanos");
        finalizingStartedNanosField.setAccessible(true);
        // 10000000000 ns is 10 seconds, so the stored start time lies 10 s after now. For example,
        // a nanoTime of 5000000000 stores 15000000000.
        finalizingStartedNanosField.set(daemonInstance, System.nanoTime() + 10000000000L);
    }

}
