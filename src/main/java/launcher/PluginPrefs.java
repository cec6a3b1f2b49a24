/*
 * Reads plugin APK versions from one private SharedPreferences file. The file is opened lazily,
 * once, with double-checked locking on a volatile field, and the first caller's context is the one
 * that opens it.
 */
package launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("CommitPrefEdits")
public class PluginPrefs {

    private static volatile SharedPreferences prefs;

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            synchronized (PluginPrefs.class) {
                if (prefs == null) {
                    prefs = context.getSharedPreferences("apksPlugin_settings", Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    public static String getApkVersion(Context context, String pluginName) {
        // A missing entry gives the string "-1".
        return getPrefs(context).getString(pluginName + "_apk_version", "-1");
    }
}
