/*
 * Chooses, by SDK level, which reflective changes to make to the finalizer daemon and its
 * watchdog. The steps are chained with short-circuit ands, so each later step runs only if the
 * earlier ones succeeded, and the chain ends by stopping the watchdog. The verbose flag only
 * controls the info messages; the helper classes log errors regardless.
 */
package launcher;

import android.os.Build;

/**
 * Fixes FinalizerWatchdogDaemon and FinalizerDaemon through reflection, depending on the SDK level.
 */
public class FinalizerFixer {
    private final FinalizerWatchdogFixer watchdogFixer;
    private final FinalizerDaemonFixer daemonFixer;
    private final boolean verbose;

    public FinalizerFixer(boolean verbose){
        watchdogFixer = new FinalizerWatchdogFixer();
        daemonFixer = new FinalizerDaemonFixer();
        this.verbose = verbose;
    }

    public boolean fix(){
        // Any Throwable that escapes applyFix is logged and yields false, so callers never receive
        // an exception.
        try {
            return applyFix();
        }catch (Throwable ex){
            Logger2.error("FinalizerFixer", "fix", ex);
        }
        return false;
    }

    private boolean applyFix() {
        boolean result = false;
        int sdkInt = Build.VERSION.SDK_INT;
        // Up to API 16, only finalizingObject is cleared. API 17 to 22 also moves
        // finalizingStartedNanos forward.
        if (sdkInt <= Build.VERSION_CODES.JELLY_BEAN) {
            result = daemonFixer.fixFinalizingObject();
        } else if (sdkInt <= Build.VERSION_CODES.KITKAT) {
            result = daemonFixer.fixFinalizingObject() && daemonFixer.fixFinalizingStartedNanos();
        } else if (sdkInt <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            result = daemonFixer.fixFinalizingObject() && daemonFixer.fixFinalizingStartedNanos();
        }else if (sdkInt > Build.VERSION_CODES.M && sdkInt <= Build.VERSION_CODES.O_MR1){
            // put the watchdog to sleep before it is stopped
            result = watchdogFixer.sleepWatchdog();
            result = result && daemonFixer.fixFinalizingObject();
        }

        // Short-circuit: stopWatchdog runs only when the branch above succeeded. On API 23, for
        // example, result is already false and the watchdog is not stopped here.
        result = result && watchdogFixer.stopWatchdog();

        if(result && verbose){
            log("fixed!!!");
        }
        // Goes through log, so this message also appears only when verbose is true.
        if(!result){
            log("fix skipped!!!");
        }
        return result;
    }

    private void log(String msg){
        if(verbose) Logger2.info("FinalizerFixer", msg);
    }
}
