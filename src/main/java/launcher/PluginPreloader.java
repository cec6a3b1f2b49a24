package launcher;

import android.content.Context;

import com.qihoo.browser.plugin.PluginManager;
import com.qihoo360.replugin.RePlugin;

/**
 * Loads the code of every installed plug-in the host knows, once per process.
 */
public class PluginPreloader {
    private static final PluginPreloader instance = new PluginPreloader();
    private boolean loaded;

    public static PluginPreloader getInstance() {
        return instance;
    }

    public synchronized void load(Context context) {
        if (loaded) {
            return;
        }
        loaded = true;
        for (String name : PluginManager.getPluginNames()) {
            if (RePlugin.isPluginInstalled(name) && !RePlugin.isPluginRunning(name)) {
                RePlugin.preload(name);
            }
        }
    }
}
