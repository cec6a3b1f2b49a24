/*
 * Finds a native library file in a directory by its name prefix and pairs it with a version parsed
 * from that name. find scans the directory and hands the chosen name and version to create, which
 * returns null unless both are non-empty.
 */
package launcher;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

public class NativeLibInfo {
    private final File dir;
    private final String name;
    private final String version;

    private NativeLibInfo(File dir, String name, String version) {
        this.dir = dir;
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public File getLibFile() {
        return new File(dir, name);
    }

    public File getDir() {
        return dir;
    }

    public String getVersion() {
        return version;
    }

    public static NativeLibInfo find(File dir) {
        String[] names = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith("libqwv_");
            }
        });
        if (names == null) {
            return null;
        }

        String targetLib = null;
        String version = null;
        for (String name : names) {
            // The first three and last three characters are dropped, so "libqwv_12.so" becomes
            // "qwv_12" and splits into ["qwv", "12"], giving version "12". A name with any other
            // number of underscore parts is skipped.
            String[] parts = name.substring(3, name.length() - 3).split("_");
            if (parts.length == 2) {
                version = parts[1];
                // When several files qualify, the last one in the listing wins.
                targetLib = name;
            }
        }
        return create(dir, targetLib, version);
    }

    private static NativeLibInfo create(File dir, String name, String version) {
        if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(name)) {
            return new NativeLibInfo(dir, name, version);
        }
        return null;
    }
}
