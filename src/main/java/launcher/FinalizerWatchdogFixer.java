/*
 * Drives the runtime's finalizer watchdog object through reflection. It finds the
 * FinalizerWatchdogDaemon class and its INSTANCE once and caches both, then calls either its own
 * goToSleep or the stop method declared on its superclass. Both entry points repeat the lazy
 * lookup, so either can be called first, and each turns any failure into a logged false.
 */
package launcher;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fixes {@code java.lang.Daemons.FinalizerWatchdogDaemon}.
 */
class FinalizerWatchdogFixer {
    private Class<?> daemonClass;
    private Object daemonInstance;

    private void initDaemon() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        // Once the instance is cached the lookup is skipped. After a failure daemonInstance stays
        // null, so the next call tries again.
        if (daemonInstance != null) {
            return;
        }

        daemonClass = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
        Field instanceField = daemonClass.getDeclaredField("INSTANCE");
        instanceField.setAccessible(true);
        daemonInstance = instanceField.get(null);
    }

    boolean sleepWatchdog(){
        try {
            initDaemon();
            invokeGoToSleep();
            return true;
        } catch (Throwable ex) {
            Logger2.error("FinalizerFixer", "goToSleep", ex);
        }
        return false;
    }

    private void invokeGoToSleep() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getDeclaredMethod sees only methods declared on this exact class.
        Method goToSleepMethod = daemonClass.getDeclaredMethod("goToSleep");
        goToSleepMethod.setAccessible(true);
        goToSleepMethod.invoke(daemonInstance);
    }

    public boolean stopWatchdog(){
        try {
            initDaemon();
            invokeStop();
            return true;
        } catch (Throwable ex) {
            Logger2.error("FinalizerFixer", "stop", ex);
        }
        return false;
    }

    private void invokeStop() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // stop is looked up on the direct superclass because getDeclaredMethod does not search
        // inherited methods. If that class does not declare stop, NoSuchMethodException follows
        // and the caller returns false.
        Method stopMethod = daemonClass.getSuperclass().getDeclaredMethod("stop");
        stopMethod.setAccessible(true);
        stopMethod.invoke(daemonInstance);
    }
}
