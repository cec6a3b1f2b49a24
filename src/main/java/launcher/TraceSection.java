package launcher;

import android.os.SystemClock;

/**
 * Logs the time from the start of a named section to each mark and to its end.
 */
public class TraceSection {
    private final String name;
    private final long startMs;

    TraceSection(String name) {
        this.name = name;
        this.startMs = SystemClock.elapsedRealtime();
    }

    public void mark(String label) {
        Logger2.debug("Trace", name + " " + label + ": " + (SystemClock.elapsedRealtime() - startMs) + " ms");
    }

    public void end() {
        mark("end");
    }
}
