/*
 * Verbose logging contract with a flag saying whether such output is on.
 */
package launcher;

public interface VerboseLogger {

    void verbose(String tag, String msg, Object... args);

    boolean isEnabled();
}
