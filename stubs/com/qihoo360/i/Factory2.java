// Stand-in for the plug-in framework (RePlugin host library): Factory2, the dynamic-class table.
package com.qihoo360.i;

import com.qihoo360.replugin.RePlugin;

public class Factory2 {
    /** Name of the plug-in that a hooked (dynamic) class was registered for, or null. */
    public static String getPluginByDynamicClass(String className) {
        android.content.ComponentName target = RePlugin.getHookingTarget(className);
        return target != null ? target.getPackageName() : null;
    }
}
