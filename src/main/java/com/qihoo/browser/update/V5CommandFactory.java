/*
 * Each factory method fixes the command's numeric type, which getCommandArgs later sends as a name
 * through UpdateTypeNames. Only the kernel command has no checker, so it is never canceled.
 */
package com.qihoo.browser.update;

/**
 * Command types are those of UpdateTypeNames.
 */
public class V5CommandFactory {

    /** WebView kernel update. */
    public static V5DownloadCommand create() {
        return new V5DownloadCommand(5, null);
    }

    /** Periodic update of the installed plug-ins. */
    public static V5DownloadCommand create(V5CancelChecker checker) {
        return new V5DownloadCommand(1, checker);
    }

    /** Download of one plug-in on request. */
    public static V5DownloadCommand createDownloadCommand(V5CancelChecker checker) {
        return new V5DownloadCommand(2, checker);
    }
}
