// Stand-in for the plug-in framework (RePlugin host library): host callbacks (RePluginCallbacks).
package com.qihoo360.replugin;

import android.content.Context;
import android.content.Intent;

public class e {
    protected final Context context;

    public e(Context context) {
        this.context = context;
    }

    /** A plug-in activity was asked for but the plug-in is not installed (onPluginNotExistsForActivity). */
    public boolean a(Context context, String plugin, Intent intent, int process) {
        return false;
    }
}
