package launcher;

import android.os.SystemClock;

/**
 * Named timer: logs the time since begin() at each step and at the end.
 */
public class PerfTimer {
    private static final String TAG = "Perf";
    private final String name;
    private long beginTime = -1;
    private long lastTime;

    PerfTimer(String name) {
        this.name = name;
    }

    public void begin() {
        beginTime = SystemClock.elapsedRealtime();
        lastTime = beginTime;
    }

    public void record(String step) {
        if (beginTime < 0) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        Logger2.info(TAG, name + " " + step + ": +" + (now - lastTime) + " ms");
        lastTime = now;
    }

    public void log(String format, Object... args) {
        Logger2.info(TAG, name + " " + String.format(format, args));
    }

    public void end() {
        if (beginTime < 0) {
            return;
        }
        Logger2.info(TAG, name + " took " + (SystemClock.elapsedRealtime() - beginTime) + " ms");
        beginTime = -1;
    }

    public void close() {
        end();
    }
}
