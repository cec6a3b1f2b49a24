/*
 * Static logging front end that passes each message at or above the level threshold, INFO by
 * default, to every registered LogWriter. init first adds a plugin writer if a directory exists on
 * external storage, then a logcat writer if asked; writers are deduplicated by name. dispatch
 * holds the list's lock while calling every writer, so writers run one at a time.
 */
package launcher;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Logger {
    private static int level = Log.INFO;

    private static final List<LogWriter> loggers = new ArrayList<>();

    private static void loadPlugins() {
        // Any Throwable here is swallowed, so init still goes on to add the logcat writer.
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "360Browser/Log/Plugin/");
            if (dir.isDirectory()) {
                Logger.addLogger(new FilePluginWriter(dir));
            }
        } catch (Throwable ignore) {
        }
    }

    public static void init(boolean enableLogcat) {
        loadPlugins();
        if (enableLogcat) {
            Logger.addLogger(new LogcatWriter());
        }
    }

    public static void addLogger(LogWriter logger) {
        // A writer whose getName() matches an already registered one is dropped, even if it is a
        // different object.
        if (hasLogger(logger)) {
            return;
        }
        synchronized (loggers) {
            loggers.add(logger);
        }
    }

    public static boolean hasLogger(LogWriter logger) {
        synchronized (loggers) {
            for (LogWriter writer : loggers) {
                if (writer.getName().equals(logger.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void dispatch(int level, String tag, String msg, Throwable err, Object... args) {
        synchronized (loggers) {
            for (LogWriter logger : loggers) {
                logger.log(level, tag, msg, err, args);
            }
        }
    }

    private static boolean isLoggable(int priority) {
        // Android priorities rise from VERBOSE to ERROR, so with the default INFO threshold, INFO,
        // WARN and ERROR all pass.
        return priority >= level;
    }

    // Verbose output is disabled.
    public static void verbose(String tag, String msg, Object... args) {
    }

    public static void info(String tag, String msg, Object... args) {
        if (!isLoggable(Log.INFO)) {
            return;
        }
        dispatch(Log.INFO, tag, msg, null, args);
    }

    public static void warn(String tag, String msg, Object... args) {
        if (!isLoggable(Log.WARN)) {
            return;
        }
        dispatch(Log.WARN, tag, msg, null, args);
    }

    public static void error(String tag, String msg, Object... args) {
        if (!isLoggable(Log.ERROR)) {
            return;
        }
        dispatch(Log.ERROR, tag, msg, null, args);
    }

    public static void errorWithCause(String tag, String msg, Throwable err, Object... args) {
        if (!isLoggable(Log.ERROR)) {
            return;
        }
        dispatch(Log.ERROR, tag, msg, err, args);
    }
}
