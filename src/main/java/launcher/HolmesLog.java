/*
 * The three level methods feed one print method, which checks the message against the mutable
 * static level, formats it and writes it to the Android log under one tag.
 */
package launcher;

import android.util.Log;

/**
 * Log of the anti-spam SDK. A message is written when its priority (android.util.Log) is at least level.
 */
public class HolmesLog {
    private static final String TAG = "holmes";

    /**
     * Public and mutable. With the default WARN (5), info messages (priority 4) are dropped, while
     * warn and error pass.
     */
    public static int level = Log.WARN;

    public static void info(Throwable t, String format, Object... args) {
        print(Log.INFO, t, format, args);
    }

    public static void warn(Throwable t, String format, Object... args) {
        print(Log.WARN, t, format, args);
    }

    public static void error(Throwable t, String format, Object... args) {
        print(Log.ERROR, t, format, args);
    }

    private static void print(int priority, Throwable t, String format, Object... args) {
        if (priority < level) {
            return;
        }
        // Without args the format string is written as it is, so percent signs survive and a null
        // format prints "null".
        String msg = args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args);
        if (t != null) {
            msg = msg + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, TAG, msg);
    }
}
