package launcher;

public class LogUtils {
    public static void log(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Logger2.error(tag, msg);
    }
}
