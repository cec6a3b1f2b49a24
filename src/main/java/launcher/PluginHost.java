package launcher;

import android.content.Context;

import java.io.File;

/**
 * Loads plugins from files and reports their versions.
 */
public interface PluginHost extends KeyValueStore {
    long getVersionCode(String name);

    VersionInfo getPlugin(String name);

    boolean loadPlugin(Context context, File file);

    boolean isVersionValid(String name, long versionCode);
}
