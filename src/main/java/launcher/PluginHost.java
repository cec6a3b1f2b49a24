package launcher;

import android.content.Context;

import java.io.File;

/**
 * Checks plugin versions and tells whether a version's lock file is held.
 */
public interface PluginHost extends KeyValueStore {
    long getVersionCode(String name);

    VersionInfo getPlugin(String name);

    boolean isInUse(Context context, File lockFile);

    boolean isVersionValid(String name, long versionCode);
}
