package launcher;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }
}
