/*
 * Picks one usable APK version for a single plugin directory. The directory's name is the package
 * name, and its subdirectories are named by version code. scanVersions keeps only candidate
 * version directories, deletes the rejected ones, and sorts the rest with in-use versions first
 * and newest next. load walks that list and validates each base APK until one passes, then deletes
 * the versions older than the chosen one. The result is an ApkPluginInfo, or null when no version
 * passes or scanning fails.
 */
package launcher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bpf.annotation.SuppressFBWarnings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

class PluginLoadTask implements Callable {
    private final File pluginDir;
    private final Context context;
    private final boolean debug;
    private final PluginHost validator;

    PluginLoadTask(File pluginDir, Context context, boolean debug, PluginHost validator) {
        this.pluginDir = pluginDir;
        this.context = context;
        this.debug = debug;
        this.validator = validator;
    }

    /**
     * Signatures are requested only in debug mode, where validate goes on to check them. Without
     * GET_SIGNATURES the signature array is not filled.
     */
    private int getLoadFlags() {
        return debug
                ? (PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES | PackageManager.GET_PROVIDERS)
                : (PackageManager.GET_META_DATA | PackageManager.GET_PROVIDERS);
    }

    PluginDirectory wrapApk(File dir) {
        return new PluginDirectory(dir);
    }

    /**
     * Every removal in this class goes through here.
     */
    protected void deleteFile(File file) {
        FileUtils.deleteTreeQuietly(file);
    }

    /**
     * Returns the result of load() through the raw Callable, so PluginLoader can submit this task
     * to an ExecutorService.
     */
    @Override
    public Object call() {
        return load();
    }

    public ApkPluginInfo load() {
        // Stays null until the first candidate passes validation. From then on, the loop only
        // prunes older versions.
        ApkPluginInfo pluginInfo = null;
        PerfTimer metric = PerfTimerFactory.create("LoadTask.call");
        try {
            List<PluginVersion> plugins = scanVersions(context, pluginDir);
            metric.log("load plugins from: %s", pluginDir.getPath());
            for (PluginVersion dirWithVersion : plugins) {
                if (pluginInfo == null) {
                    PluginDirectory directory = wrapApk(dirWithVersion.file);
                    File baseApkFile = directory.getBaseApkFile(false);

                    PackageInfo info = ValidateHelper.getArchiveInfo(context, baseApkFile.getPath(), getLoadFlags());
                    int result = ValidateHelper.validate(info, debug, validator);

                    // Codes from ValidateHelper.validate: 3 means no package info, 4 no
                    // signatures, 5 version rejected, and 6 signature rejected. Each of these
                    // deletes that version directory and moves on to the next candidate. Any other
                    // code, such as 0, falls through to parsing.
                    if (result == 3 || result == 4) {
                        Logger.error("PluginLoader", "call.get package info failed!");
                        deleteFile(dirWithVersion.file);
                        continue;
                    }

                    if (result == 5) {
                        Logger.error("PluginLoader", "call.isValidVersionCode failed!");
                        deleteFile(dirWithVersion.file);
                        continue;
                    }

                    if (result == 6) {
                        Logger.error("PluginLoader", "call.isValidSignature failed!");
                        deleteFile(dirWithVersion.file);
                        continue;
                    }


                    pluginInfo = ApkPluginInfo.parse(baseApkFile.getPath(), info);
                    metric.log("load plugin: %s", baseApkFile.getPath());
                } else {
                    // Example: the sorted list is 3 (in use), 5, 2, and version 3 passes. Then 5
                    // is kept as larger and 2 is deleted. An equal version is also kept.
                    if (dirWithVersion.version < pluginInfo.getVersion()) {
                        Logger.verbose("PluginLoader", "call.delete old version: %s", dirWithVersion.file.getPath());
                        deleteFile(dirWithVersion.file);
                    } else {
                        Logger.verbose("PluginLoader", "call.larger version founded: %d", dirWithVersion.version);
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure ends the loop. The method then returns pluginInfo as it stood, which is
            // null if nothing had passed yet.
            Logger.errorWithCause("PluginLoader", "call.parse error in %s", e, pluginDir.getPath());
        } finally {
            metric.close();
        }
        return pluginInfo;
    }

    List<PluginVersion> scanVersions(Context context, File dir) {
        List<PluginVersion> result = new ArrayList<PluginVersion>();
        File[] versionDirs = dir.listFiles();
        // A missing, unreadable or empty package directory is deleted as a whole and yields an
        // empty list.
        if (versionDirs == null || versionDirs.length == 0) {
            deleteFile(dir);
            Logger.verbose("PluginLoader", "lvfi.no files in:%s", dir.getPath());
            return result;
        }

        String pluginPackage = dir.getName();
        Logger.verbose("PluginLoader", "lvfi[%s].start", pluginPackage);

        // 取出内置的插件信息
        VersionInfo versionInfo = validator.getPlugin(pluginPackage);
        // 已保存的版本号，高于它的版本目录将被删除
        long codeVersion = validator.getVersionCode(pluginPackage);
        Logger.verbose("PluginLoader", "lvfi[%s].saved ver:%d", pluginPackage, codeVersion);

        for (File f : versionDirs) {
            if (!f.isDirectory()) {
                continue;
            }
            String dirName = f.getName();
            Logger.verbose("PluginLoader", "lvfi[%s].parse dir:%s", pluginPackage, dirName);
            // Names that are not a positive number, such as tmp or 0, are skipped and left on
            // disk.
            long versionCode = -1;
            try {
                versionCode = Long.parseLong(dirName);
            } catch (NumberFormatException e) {
                // ignore
            }

            if (versionCode <= 0) {
                Logger.verbose("PluginLoader", "lvfi[%s][%s].not ver format.", pluginPackage, dirName);
                continue;
            }

            if (!validator.isVersionValid(pluginPackage, versionCode)) {
                Logger.verbose("PluginLoader", "lvfi[%s][%d].invalid version.", pluginPackage, versionCode);
                deleteFile(f);
                continue;
            }

            // Example: with a saved code of 120, a directory named 130 is deleted here, while 110
            // goes on to the next checks.
            if (versionCode > codeVersion) {
                Logger.verbose("PluginLoader", "lvfi[%s][%d].> saved.", pluginPackage, versionCode);
                deleteFile(f);
                continue;
            }

            PluginDirectory directory = wrapApk(f);
            if (!directory.isInstalled()) {
                Logger.verbose("PluginLoader", "lvfi[%s][%d].apk not exist.", pluginPackage, versionCode);
                deleteFile(f);
                continue;
            }


            // A version older than the built-in plugin's version is deleted.
            if (versionInfo != null && versionInfo.getVersion() > versionCode) {
                Logger.verbose("PluginLoader", "lvfi[%s][%d].< builtin ver(%d)", pluginPackage, versionCode, versionInfo.getVersion());
                deleteFile(f);
                continue;
            }


            // The in-use flag is read from the directory's lock file and only affects the sort
            // order.
            boolean inUsed = validator.isInUse(context, directory.getLockFile());
            Logger.verbose("PluginLoader", "lvfi[%s][%d].in used:%b", pluginPackage, versionCode, inUsed);
            result.add(new PluginVersion(f, versionCode, inUsed));
        }

        if (result.size() == 0) {
            return result;
        }

        sortVersions(result);
        return result;
    }

    private void sortVersions(List<PluginVersion> result) {
        Collections.sort(result);
    }

    @SuppressFBWarnings
    static class PluginVersion implements Comparable {
        File file;
        long version;
        boolean inUse;

        @Override
        public int compareTo(Object obj) {
            return compareVersion((PluginVersion) obj);
        }

        PluginVersion(File file, long version, boolean inUse) {
            this.file = file;
            this.version = version;
            this.inUse = inUse;
        }

        /**
         * Example: 5, 3 (in use) and 7 sort as 3, 7, 5.
         */
        public int compareVersion(PluginVersion another) {
            // 正在使用的版本排在前面
            if (inUse != another.inUse) {
                return inUse ? -1 : 1;
            }

            // 其余按版本降序
            return version > another.version ? -1 : (version < another.version ? 1 : 0);
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof PluginVersion)) {
                return false;
            }

            PluginVersion other = (PluginVersion) o;
            // Equality needs the same file, version and in-use flag.
            return file.equals(other.file) && version == other.version && inUse == other.inUse;
        }
    }
}
