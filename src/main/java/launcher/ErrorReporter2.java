/*
 * Keeps only the application context, so an activity passed in is not held; passing null clears
 * the stored context.
 */
package launcher;

import android.content.Context;

/**
 * Keeps the application context for reports sent later through ErrorReporter3.
 */
public class ErrorReporter2 {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }
}
