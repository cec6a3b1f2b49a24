/*
 * Maps one plugin root to a fixed layout: dex, lib and apk subdirectories, apk/base.apk, and a
 * plugin_using.lock file. A getter called with create true passes its directory to
 * FileUtils.ensureDirectory. isInstalled only checks whether base.apk exists and creates nothing.
 */
package launcher;

import java.io.File;

public class PluginDirectory {
    private final File rootDir;

    public PluginDirectory(File rootDir) {
        this.rootDir = rootDir;
    }

    public File getDexDir(boolean create) {
        File file = new File(this.rootDir, "dex");
        if (create) {
            FileUtils.ensureDirectory(file);
        }
        return file;
    }

    public File getLibDir(boolean create) {
        File file = new File(this.rootDir, "lib");
        if (create) {
            FileUtils.ensureDirectory(file);
        }
        return file;
    }

    public File getApkDir(boolean create) {
        File file = new File(this.rootDir, "apk");
        if (create) {
            FileUtils.ensureDirectory(file);
        }
        return file;
    }

    /**
     * With create true only the apk directory is ensured; base.apk itself is never created here.
     */
    public File getBaseApkFile(boolean create) {
        return new File(getApkDir(create), "base.apk");
    }

    public File getLockFile() {
        return new File(this.rootDir, "plugin_using.lock");
    }

    public boolean isInstalled() {
        return getBaseApkFile(false).exists();
    }
}
