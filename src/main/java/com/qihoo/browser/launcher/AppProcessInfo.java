/*
 * Wraps a Context to supply the current process name, taken from ProcessUtils, and the package
 * name, which are the two inputs ProcessType uses to classify the process.
 */
package com.qihoo.browser.launcher;

import android.content.Context;

public class AppProcessInfo {
    private final Context context;

    public AppProcessInfo(Context context) {
        this.context = context;
    }

    public String getCurrentProcessName() {
        return ProcessUtils.getProcessName(context);
    }

    public String getPackageName() {
        return context.getPackageName();
    }
}
