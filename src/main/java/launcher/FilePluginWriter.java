/*
 * Formats each call into one line and appends it to the file, opening and closing the file for
 * every line; write errors are dropped.
 */
package launcher;

import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends each log line to "plugin.log" in the given directory.
 */
class FilePluginWriter implements LogWriter {
    /**
     * Indexed by the android.util.Log priority: 2 to 7 give V, D, I, W, E, A, and 0 or 1 give '?'.
     * level must stay within 0 to 7.
     */
    private static final String LEVELS = "??VDIWEA";

    private final File file;

    FilePluginWriter(File dir) {
        file = new File(dir, "plugin.log");
    }

    @Override
    public void log(int level, String tag, String msg, Throwable err, Object... args) {
        if (args != null && args.length > 0) {
            // Formatting happens only when args are given, so a message with a literal percent
            // sign and no args is written unchanged.
            msg = String.format(msg, args);
        }
        if (err != null) {
            msg = msg + "\n" + Log.getStackTraceString(err);
        }
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Each line holds the time with milliseconds, the process id, the level letter and the
        // tag, then the message.
        String line = time + " " + Process.myPid() + " " + LEVELS.charAt(level) + "/" + tag + ": " + msg + "\n";
        // Locking on the class keeps lines from different threads and different writers in this
        // process from interleaving.
        synchronized (FilePluginWriter.class) {
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(line);
            } catch (IOException ignore) {
            }
        }
    }

    @Override
    public String getName() {
        return "FilePlugin";
    }
}
