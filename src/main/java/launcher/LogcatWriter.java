/*
 * Log destination that formats the message and writes it to Android logcat.
 */
package launcher;

import android.util.Log;

class LogcatWriter implements LogWriter {
    @Override
    public void log(int level, String tag, String msg, Throwable err, Object... args) {
        // Formatting runs only when arguments are given, so a message without arguments is printed
        // as written, percent signs included.
        if (args != null && args.length > 0) {
            msg = String.format(msg, args);
        }
        if (err != null) {
            // The stack trace is appended with no separator.
            msg = msg + Log.getStackTraceString(err);
        }
        Log.println(level, tag, msg);
    }

    @Override
    public String getName() {
        return "Logcat";
    }
}
