/*
 * Thin forwards: log writes straight to the Android log at the given priority, and
 * postCaughtException passes the throwable to ErrorReporter.
 */
package launcher;

import android.util.Log;

/**
 * Log lines for crash reports, and caught exceptions handed to the error reporter.
 */
public class CrashReporter {

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void postCaughtException(Throwable e) {
        ErrorReporter.report(e);
    }
}
