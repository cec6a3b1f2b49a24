/*
 * Contract for a log destination; Logger deduplicates destinations by getName().
 */
package launcher;

public interface LogWriter {
    void log(int level, String tag, String msg, Throwable err, Object... args);

    String getName();
}
