package launcher;

import android.util.Log;

/**
 * Process-wide log switch: nothing is written while it is off.
 */
public class Logger2 {
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void infoFormat(String tag, String format, Object... args) {
        if (enabled) {
            Log.i(tag, String.format(format, args));
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg, Throwable e) {
        if (enabled) {
            Log.w(tag, String.valueOf(msg), e);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg, Throwable e) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg), e);
        }
    }
}
