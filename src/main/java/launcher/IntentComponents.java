/*
 * Both getters read the intent's explicit component; a null intent or one without a component
 * gives null rather than an exception.
 */
package launcher;

import android.content.ComponentName;
import android.content.Intent;

/**
 * Reads the plugin name (component package) and activity (component class) of a plugin intent.
 */
public class IntentComponents {

    public static String getPluginName(Intent intent) {
        ComponentName cn = intent != null ? intent.getComponent() : null;
        return cn != null ? cn.getPackageName() : null;
    }

    public static String getActivityName(Intent intent) {
        ComponentName cn = intent != null ? intent.getComponent() : null;
        return cn != null ? cn.getClassName() : null;
    }
}
