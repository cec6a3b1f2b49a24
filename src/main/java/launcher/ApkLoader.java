/*
 * Process-wide entry point that loads a plugin APK by name and keeps the result. getApk checks a
 * name-keyed cache guarded by its own lock. On a miss it loads from the shared base directory
 * through PluginLoader, using the PluginManager fetched from ServiceLocator. Only non-null results
 * are cached, so a failed load is tried again on the next call. The key-value writes pass straight
 * to that same PluginManager.
 */
package launcher;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ApkLoader implements ApkProvider {
    private static ApkLoader instance = new ApkLoader();
    /**
     * Maps a plugin name to its loaded plugin; every read and write goes through the two
     * synchronized helpers below.
     */
    private final Map<String, ApkPluginInfo> cache = new HashMap<>();

    public static ApkLoader getInstance() {
        return instance;
    }

    private ApkPluginInfo getCached(String key) {
        synchronized (cache) {
            return cache.get(key);
        }
    }

    private void putCached(String key, ApkPluginInfo pluginInfo) {
        synchronized (cache) {
            cache.put(key, pluginInfo);
        }
    }

    private PluginManager getPluginManager() {
        return ServiceLocator.getService(PluginManager.class);
    }

    /**
     * Asks PluginLoader to load a set holding just this name, then returns that name's entry from
     * the result, which may be null.
     */
    private ApkPluginInfo loadApk(Context context, String name) {
        File baseDir = PluginDirs.getBaseDir(context);
        Set<String> pluginNames = new HashSet<>(1);
        pluginNames.add(name);
        return PluginLoader.loadPlugins(context, baseDir, pluginNames, null, true, getPluginManager()).get(name);
    }

    @Override
    public boolean putString(String key, String value) {
        return getPluginManager().putString(key, value);
    }

    @Override
    public boolean putLong(String key, long value) {
        return getPluginManager().putLong(key, value);
    }

    public ApkPluginInfo getApk(Context context, String name) {
        ApkPluginInfo plugin = getCached(name);
        if (plugin == null) {
            plugin = loadApk(context, name);
            if (plugin != null) {
                Logger.verbose("ApkLoader", "getApk loaded.");
                putCached(name, plugin);
            } else {
                Logger.verbose("ApkLoader", "getApk loaded failed.");
            }
        }
        return plugin;
    }
}
