/*
 * A null intent returns false before the condition is consulted. The intent is only tested for
 * null, never passed on.
 */
package launcher;

import android.content.Intent;

public class DownloadIntentHelper {

    /**
     * Starts the download when the condition allows it; false lets the caller fall back.
     */
    public static boolean handle(Intent intent, DownloadCondition condition) {
        if (intent == null || !condition.canProceed()) {
            return false;
        }
        condition.proceed();
        return true;
    }
}
