/*
 * Loads the native library once per process and forwards setup values and key/value pairs to it.
 * Every entry point except the unseal call checks the load result first.
 */
package com.qihoo.browser.crashhandler;

import android.content.Context;

import com.qihoo.browser.launcher.CrashFlagManager;

import launcher.Logger2;

/**
 * Bridge to the native crash catcher. It writes its dumps into the crash directories that
 * CrashSender uploads and a "soflag_*.flag" marker per crash into CrashFlagManager's flag
 * directory. Without the library every call does nothing.
 */
public class SoCrashHandler {
    /**
     * Computed in the static initializer, so the load is tried only once per process. After a
     * failure, later calls see the cached false.
     */
    private static final boolean loaded = loadLibrary();

    private static boolean loadLibrary() {
        try {
            System.loadLibrary("socrash");
            return true;
        } catch (Throwable e) {
            Logger2.warn("SoCrashHandler", "native crash handler not loaded: " + e);
            return false;
        }
    }

    static boolean isLoaded() {
        return loaded;
    }

    public static void Init(Context context, boolean isMainProcess, String processLabel) {
        if (!loaded) {
            return;
        }
        // Passes the main crash directory, the other-crash directory and the flag directory as
        // absolute paths, all resolved from the given context at call time.
        nativeInit(CrashSender.getCrashDirPath(context),
                CrashSender.getOtherCrashDir(context).getAbsolutePath(),
                CrashFlagManager.getFlagDir(context).getAbsolutePath(), isMainProcess, processLabel);
    }

    public static void InitSystemInfo(String processLabel) {
        if (!loaded) {
            return;
        }
        // Sends the device model and SDK level along with the process label.
        nativeInitSystemInfo(processLabel, android.os.Build.MODEL, android.os.Build.VERSION.SDK_INT);
    }

    public static void SetPair(String key, String value) {
        if (!loaded) {
            return;
        }
        nativeSetPair(key, value);
    }

    private static native void nativeInit(String crashDir, String otherCrashDir, String flagDir,
                                          boolean isMainProcess, String processLabel);

    private static native void nativeInitSystemInfo(String processLabel, String model, int sdkInt);

    private static native void nativeSetPair(String key, String value);

    /**
     * Has no loaded check of its own, so without the library it throws UnsatisfiedLinkError.
     * SoCrash.canDoQc is the check that tests isLoaded for it.
     */
    static native boolean nativeUnsealTargetSdk(int targetSdkVersion);
}
