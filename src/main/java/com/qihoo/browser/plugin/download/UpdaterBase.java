/*
 * Shared helpers for plugin updaters: the prefix of downloaded plugin file names, file filters
 * built from it, and the rename to an installing name done on the update manager's callback
 * executor.
 */
package com.qihoo.browser.plugin.download;

import com.qihoo.browser.update.FullNameFileFilter;
import com.qihoo.browser.update.PrefixFileFilter;
import com.qihoo.browser.update.UpdateManager;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.Callable;

import launcher.Single;

class UpdaterBase {
    static final String PLUGIN_PATH_PREFIX = "apkplugx_";
    private static final String INSTALLING_PLUGIN_PATH_PREFIX = "ins_apkplugx_";

    /**
     * Replaces every occurrence of the prefix, so apkplugx_com.a.b becomes ins_apkplugx_com.a.b in
     * the same folder; a leftover target is deleted first, and null means that delete or the
     * rename failed.
     */
    static File renameApkFile(File file) {
        final String newName = file.getName().replace(PLUGIN_PATH_PREFIX, INSTALLING_PLUGIN_PATH_PREFIX);
        File destFile = new File(file.getParent(), newName);
        if (destFile.exists() && !destFile.delete()) {
            return null;
        }
        return file.renameTo(destFile) ? destFile : null;
    }

    static Single<File> renamedRxTask(final File f) {
        return Single.fromCallable(new Callable<File>() {
            @Override
            public File call() {
                return renameApkFile(f);
            }
        })
                .subscribeOn(UpdateManager.getInstance().getCallbackExecutor());
    }

    static FileFilter createFullNameFilter(String packageName) {
        return new FullNameFileFilter(PLUGIN_PATH_PREFIX + packageName);
    }

    static FileFilter createStartWithFilter() {
        return new PrefixFileFilter(PLUGIN_PATH_PREFIX);
    }
}
