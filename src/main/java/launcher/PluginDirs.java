/*
 * Builds the plugin tree apkloaderV2/name/version and passes every level to
 * FileUtils.ensureDirectory on each call, so callers can use the returned path directly.
 */
package launcher;

import android.content.Context;

import java.io.File;

public class PluginDirs {

    public static File getBaseDir(Context ctx) {
        // Uses the parent of getFilesDir, so the tree sits beside the files directory rather than
        // inside it.
        File dir = new File(ctx.getFilesDir().getParent(), "apkloaderV2");
        FileUtils.ensureDirectory(dir);
        return dir;
    }

    public static File getPluginDir(Context ctx, String name) {
        File dir = new File(getBaseDir(ctx), name);
        FileUtils.ensureDirectory(dir);
        return dir;
    }

    public static File getVersionDir(Context ctx, String name, int version) {
        File dir = new File(getPluginDir(ctx, name), String.valueOf(version));
        FileUtils.ensureDirectory(dir);
        return dir;
    }
}
