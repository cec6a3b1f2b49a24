/*
 * Receives crash uploads, and the exit call that UncaughtHandler makes after saving a crash.
 */
package com.qihoo.browser.crashhandler;

import java.util.Map;

public interface CrashReportListener {
    void onCrashUpload(String crashType, Map<String, String> crashExtraInfo, int dataChannelType);

    void onCrashExit();
}
