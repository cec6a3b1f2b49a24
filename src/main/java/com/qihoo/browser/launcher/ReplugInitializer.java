/*
 * Walks the jar assets under plugins and copies each one to the cache directory to read its
 * package version. A jar is installed through RePlugin when that version is higher than the
 * installed plug-in's, and each install is recorded in PluginPrefs. Each jar is handled on its
 * own: a failure is logged and the loop moves on.
 */
package com.qihoo.browser.launcher;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.qihoo.browser.plugin.PluginPrefs;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import launcher.Logger2;

/**
 * Installs the plug-ins shipped in the package (assets/plugins/NAME.jar) through the plug-in
 * framework when they are missing or newer than the installed ones.
 */
public class ReplugInitializer {
    private static final String DIR = "plugins";

    public static void init() {
        Context context = LauncherApplication.getInstance();
        String[] files;
        try {
            files = context.getAssets().list(DIR);
        } catch (Exception e) {
            return;
        }
        // A null listing is treated like an unreadable folder: there is nothing to install.
        if (files == null) {
            return;
        }
        for (String file : files) {
            if (!file.endsWith(".jar")) {
                continue;
            }
            // Strips the four-character ".jar", so "foo.jar" is looked up as plug-in "foo".
            String name = file.substring(0, file.length() - 4);
            File tmp = new File(context.getCacheDir(), file);
            try {
                copyAsset(context, DIR + "/" + file, tmp);
                PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(tmp.getPath(), 0);
                // A null PackageInfo means the copy could not be parsed, and the jar is skipped.
                if (pi != null && RePlugin.getPluginVersion(name) < pi.versionCode) {
                    PluginInfo info = RePlugin.install(tmp.getPath());
                    if (info != null) {
                        // Records the version reported by the install, not the archive's
                        // versionCode.
                        PluginPrefs.markInstalled(context, info.getPackageName(), info.getVersion());
                    }
                    Logger2.info("ReplugInit", "install " + name + " " + pi.versionCode + ": " + info);
                }
            } catch (Exception e) {
                Logger2.error("ReplugInit", "install " + file, e);
            } finally {
                // The temporary copy is deleted whether the install succeeded or not.
                tmp.delete();
            }
        }
    }

    private static void copyAsset(Context context, String asset, File to) throws Exception {
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            // Stops at the end of the stream. Both streams are closed on exit, even on failure.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }
}
