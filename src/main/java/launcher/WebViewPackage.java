/*
 * Describes one web view package on disk: a version directory under a root that holds an APK and a
 * lib/armeabi-v7a native library folder. create builds this layout for a given version without
 * touching the disk. find recovers the installed package, first from the version recorded by
 * VersionStore and then from a single qwv_ver_ marker file whose APK sits directly in the root.
 * The ensure and makeReadable helpers create directories and widen permissions to all users.
 */
package launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

public class WebViewPackage {
    private final File dir;
    private final String version;
    private final File apkFile;

    private WebViewPackage(File dir, String version, File apkFile) {
        this.dir = dir;
        this.version = version;
        this.apkFile = apkFile;
    }

    public File getDir() {
        return dir;
    }

    public String getVersion() {
        return version;
    }

    public File getApkFile() {
        return apkFile;
    }

    public File getRootDir() {
        return dir;
    }

    public File getNativeLibDir() {
        return new File(getLibDir(), "armeabi-v7a");
    }

    public File getLibDir() {
        return new File(dir, "lib");
    }

    public boolean ensureDir() {
        return ensureDirectory(dir);
    }

    public boolean ensureNativeLibDir() {
        return ensureDirectory(getNativeLibDir());
    }

    private boolean ensureDirectory(File dir) {
        // A plain file standing where the directory belongs is deleted first; false is returned
        // only if it is still a file afterwards.
        if (dir.exists() && dir.isFile()) {
            if (!dir.delete() && dir.isFile()) {
                return false;
            }
        }
        // If mkdirs fails, it still counts as success when the directory exists by then.
        if (!dir.exists() && !dir.mkdirs()) {
            return dir.exists();
        }
        return true;
    }

    public boolean isInstalled() {
        return apkFile.exists();
    }

    public static WebViewPackage create(File rootDir, String version) {
        // The result is only a layout for rootDir/version; isInstalled reports whether the APK
        // really exists.
        File dir = new File(rootDir, version);
        File apkFile = new File(dir, "QihooWebView.apk");
        return new WebViewPackage(dir, version, apkFile);
    }

    public static File getWebViewRootDir(Context context) {
        return new File(context.getApplicationInfo().dataDir, "qihoo_webview");
    }

    /**
     * A directory is made readable before its contents. A null listing stops the descent quietly,
     * and the results of makeReadable are ignored.
     */
    public static void makeReadableRecursively(File dir) {
        makeReadable(dir);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    makeReadableRecursively(file);
                } else {
                    makeReadable(file);
                }
            }
        }
    }

    @SuppressLint("SetWorldReadable")
    public static boolean makeReadable(File file) {
        // ownerOnly false grants the bits to everyone. && short-circuits, so a failed
        // setExecutable skips setReadable and returns false.
        return file.setExecutable(true, false) && file.setReadable(true, false);
    }

    public static WebViewPackage fromSavedVersion(File rootDir) {
        VersionStore store = new VersionStore(rootDir);
        String version = store.getVersion();
        if (version == null) {
            return null;
        }

        File dir = new File(rootDir, version);
        File apkFile = new File(dir, "QihooWebView.apk");
        // A recorded version whose APK is missing returns null, and find then tries the marker
        // file.
        if (!apkFile.exists()) {
            return null;
        }
        return new WebViewPackage(dir, version, apkFile);
    }

    public static WebViewPackage fromVersionFile(File rootDir) {
        String[] versionFiles = rootDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith("qwv_ver_");
            }
        });

        String version = null;
        // Zero or several markers give no version. substring(8) drops the 8-character prefix, so
        // "qwv_ver_2.1" gives "2.1", and a bare prefix gives "" and therefore null.
        if (versionFiles != null && versionFiles.length == 1) {
            version = versionFiles[0].substring(8);
        }

        if (TextUtils.isEmpty(version)) {
            return null;
        }

        File apkFile = new File(rootDir, "QihooWebView.apk");
        if (!apkFile.exists()) {
            return null;
        }
        // Here the package directory is the root itself, not a version subdirectory.
        return new WebViewPackage(rootDir, version, apkFile);
    }

    public static WebViewPackage find(File rootDir) {
        WebViewPackage pkg = fromSavedVersion(rootDir);
        if (pkg != null) {
            return pkg;
        }
        return fromVersionFile(rootDir);
    }
}
