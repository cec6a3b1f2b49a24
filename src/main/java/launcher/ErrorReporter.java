/*
 * Writes the error with its stack trace to the Android error log under a fixed tag.
 */
package launcher;

import android.util.Log;

/**
 * Where the Single chain hands an error that no subscriber took.
 */
public class ErrorReporter {
    public static void report(Throwable error) {
        Log.e("ErrorReporter", "unhandled", error);
    }
}
