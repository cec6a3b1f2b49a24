/*
 * Lists the Java crash files in CrashSender's crash directory, as bare names or absolute paths.
 */
package com.qihoo.browser.crashhandler;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Java crash files share the native dump directory, told apart by their ".stacktrace" ending.
 */
class CrashFiles {
    static File getCrashDir(Context context) {
        return CrashSender.getCrashDir(context);
    }

    /**
     * Never null; names only, or absolute paths with fullPath.
     */
    static String[] listCrashFiles(Context context, boolean fullPath) {
        File dir = getCrashDir(context);
        String[] names = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".stacktrace");
            }
        });
        // File.list returns null when the directory is missing or unreadable. Returning an empty
        // array lets callers loop without a check.
        if (names == null) {
            return new String[0];
        }
        if (fullPath) {
            for (int i = 0; i < names.length; i++) {
                // Replaces each name in place: "a.stacktrace" in /x becomes "/x/a.stacktrace".
                names[i] = new File(dir, names[i]).getAbsolutePath();
            }
        }
        return names;
    }
}
