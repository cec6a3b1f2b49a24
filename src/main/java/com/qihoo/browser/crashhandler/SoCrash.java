/*
 * Gates the hidden-API work on API level and the native library, and performs the target-SDK
 * unseal through SoCrashHandler.
 */
package com.qihoo.browser.crashhandler;

import android.content.Context;
import android.os.Build;

public class SoCrash {
    /**
     * Hidden-API limits start with API 28, and lifting them needs the native library.
     */
    public static boolean canDoQc() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && SoCrashHandler.isLoaded();
    }

    public static class HiddenApiBypass {
        /**
         * Lowers the runtime's target SDK below 28 so hidden APIs stay reachable. Throws when the
         * native library is absent; the caller catches it.
         */
        public static void unsealTargetSdk(Context context) {
            // Asks for O_MR1, the last level before P. A false result from native code becomes an
            // exception.
            if (!SoCrashHandler.nativeUnsealTargetSdk(Build.VERSION_CODES.O_MR1)) {
                throw new IllegalStateException("unseal failed");
            }
        }
    }
}
