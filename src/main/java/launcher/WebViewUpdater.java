package launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.bpf.utility.UtilityService;
import com.qihoo.browser.util.DottingUtil;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class WebViewUpdater {
    /**
     * Extracts every file entry of zipFile under destDir, keeping each entry's relative path.
     * includeDir limits extraction to entries whose names start with it. An empty includeDir
     * becomes a lone separator, which disables the filter, while "lib" becomes "lib/" and only
     * entries such as "lib/x.so" are written. Returns false on any exception, possibly after some
     * files were already written.
     */
    public static boolean unzip(File zipFile, File destDir, String includeDir) {
        if (!includeDir.endsWith(File.separator)) {
            includeDir += File.separator;
        }
        ZipInputStream zipIns = null;

        try {
            zipIns = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            ZipEntry entry;
            BufferedOutputStream bufOut = null;
            // One 16 KB buffer, allocated on the first file entry, is reused for every later
            // entry.
            final int BUF_SIZE = 16 * 1024;
            byte[] buffer = null;

            try {
                // if the zipEntry is a file, write the decompressed file to the disk and close stream
                // if the zipEntry is a directory, skip it
                while ((entry = zipIns.getNextEntry()) != null) {
                    if (entry.isDirectory()) {
                        continue;
                    }

                    String filename = entry.getName();
                    // Path should not contain ../
                    if (filename == null || filename.contains("../")) {
                        continue;
                    }

                    // 如果指定了'includeDir'并且解压的可执行文件不在'includeDir'中，那么跳过
                    if (includeDir.compareToIgnoreCase(File.separator) != 0) {
                        // This prefix match is case-sensitive, although the test above that
                        // disables the filter ignores case.
                        if (!filename.startsWith(includeDir)) {
                            continue;
                        }
                    }
                    File outputFile = new File(destDir, filename);
                    File parentFile = outputFile.getParentFile();
                    // Directory entries are skipped above, so each file's parent directories are
                    // created here from its own path.
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }


                    FileOutputStream out = new FileOutputStream(outputFile);
                    try {
                        bufOut = new BufferedOutputStream(out, BUF_SIZE);
                        int count;
                        if (null == buffer) {
                            buffer = new byte[BUF_SIZE];
                        }
                        // A ZipInputStream read returns -1 at the end of the current entry, not of
                        // the whole archive.
                        while ((count = zipIns.read(buffer, 0, BUF_SIZE)) != -1) {
                            bufOut.write(buffer, 0, count);
                        }
                        bufOut.flush();

                        out.close();
                    } finally {
                        if (null != bufOut) {
                            bufOut.close();
                        }
                    }
                }
            } finally {
                if (null != bufOut) {
                    bufOut.close();
                }
            }
        } catch (Exception e) {
            // Any failure, including an I/O error in the middle of an entry, ends extraction and
            // reports false.
            e.printStackTrace();
            return false;
        } finally {
            if (zipIns != null) {
                try {
                    zipIns.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 解压升级包并安装。
     * @param zipFilePath 下载后的临时升级zip包。
     */
    public static void installFromZip(Context context, String zipFilePath) {
        // 先检查zip文件是否合法，判断条件是路径中不能包含“../”（有意义的路径部分）。
        if (zipFilePath.contains("../")) {
            LogUtil.e("WebViewUtil", "unzip file[%s] contains ../", zipFilePath);
            return;
        }
        final File zipFile = new File(zipFilePath);
        final File unzipDir = new File(context.getFilesDir(), "qwv_upd_unzip");
        // Extraction starts from an empty unzip directory; if it cannot be cleaned, nothing is
        // installed.
        if (!FileOps.cleanDir(unzipDir)) {
            return;
        }
        try {
            // An empty includeDir extracts every entry in the archive.
            if (!unzip(zipFile, unzipDir, "")) {
                return;
            }
            final NativeLibInfo nativeLibInfo = NativeLibInfo.find(unzipDir);
            if (null == nativeLibInfo) {
                return;
            }
            // Download success is reported once the archive holds a recognisable library, before
            // the version check below can still reject it.
            reportDownloadSuccess(nativeLibInfo.getVersion());
            // 安卓5.0以下不更新到3.x版本
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                    && new Version(nativeLibInfo.getVersion()).compareVersion(new Version("3.0.0.0")) >= 0) {
                reportInstallFailed("update 3.x below 5.0!");
                return;
            }

            // 过滤掉非so文件
            final String[] extraNativeLibs = unzipDir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Every other .so file in the unzip root is installed alongside the main
                    // library; the main library's own name is excluded because doInstall saves it
                    // as the apk.
                    return !TextUtils.equals(name, nativeLibInfo.getName()) && name.endsWith(".so");
                }
            });
            final PairListBuilder report = new PairListBuilder();
            // rename=true moves files out of the temporary unzip directory instead of copying
            // them, since the finally block wipes that directory anyway.
            WebViewPackage webViewPackage = doInstall(context, nativeLibInfo, extraNativeLibs, true, report);
            if (null != webViewPackage) {
                startUtilityService(context, webViewPackage);
                reportInstallSuccess(nativeLibInfo.getVersion());
                // The downloaded zip is deleted only after a successful install, so a failed
                // attempt leaves it in place.
                FileOps.deleteFile(zipFile);
            } else {
                reportInstallFailed(report.toString());
            }
        } finally {
            // The cleanup is attempted on every exit, including each early return above.
            FileOps.cleanDir(unzipDir);
        }
    }

    private static void reportDownloadSuccess(String version) {
        reportEvent("QWV_DOWNLOAD_SUCCESS", version);
    }

    private static void reportInstallSuccess(String version) {
        reportEvent("QWV_INSTALL_SUCCESS", version);
    }

    /**
     * Caps the reason at 500 characters before sending it as the "reason" value of a failure
     * event, so the tail of a long report, such as an appended stack trace, is dropped.
     */
    private static void reportInstallFailed(String message) {
        if (message.length() > 500) {
            message = message.substring(0, 500);
        }
        Map<String, String> map = new HashMap<String, String>(1);
        map.put("reason", message);
        DottingUtil.onEvent("QWV_INSTALL_FAILED", map);
    }

    /**
     * Sends one event that carries the version under the "ver" key.
     */
    private static void reportEvent(String event, String version) {
        Map<String, String> map = new HashMap<String, String>(1);
        map.put("ver", version);
        DottingUtil.onEvent(event, map);
    }


    /**
     * Constructs a DexClassLoader over the installed apk, with the package root as its optimized
     * output directory, the native lib dir as its library path and the app's class loader as
     * parent. Nothing happens when the package is not installed.
     */
    public static void loadDexClasses(Context context, WebViewPackage webViewPackage) {
        if (webViewPackage.isInstalled()) {
            new DexClassLoader(
                    webViewPackage.getApkFile().getAbsolutePath(),
                    webViewPackage.getRootDir().getAbsolutePath(),
                    webViewPackage.getNativeLibDir().getAbsolutePath(),
                    context.getClassLoader());
        }
    }

    /**
     * Passes the same apk, root and native lib paths to UtilityService.sendDexOptCommand, and only
     * for an installed package.
     */
    public static void startUtilityService(Context context, WebViewPackage webViewPackage) {
        if (webViewPackage.isInstalled()) {
            UtilityService.sendDexOptCommand(context,
                    webViewPackage.getApkFile().getAbsolutePath(),
                    webViewPackage.getRootDir().getAbsolutePath(),
                    webViewPackage.getNativeLibDir().getAbsolutePath());
        }
    }

    /**
     * 将APK中内置的WebView核心包安装到私有目录。
     */
    public static void installPreinstalled(Context context) {
        try {
            final ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (null == applicationInfo) {
                return;
            }
            // 根据目录寻找内置的WebView文件包
            final NativeLibInfo nativeLibInfo = NativeLibInfo.find(new File(applicationInfo.nativeLibraryDir));
            // No recognisable library in the app's native library directory means there is nothing
            // bundled to install.
            if (null == nativeLibInfo) {
                return;
            }
            // 安卓5.0以下不安装3.x版本
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                    && new Version(nativeLibInfo.getVersion()).compareVersion(new Version("3.0.0.0")) >= 0) {
                return;
            }

            // QWV的几个nativeLib
            final String[] extraNativeLibs = new String[]{
                    // WebView核心包
                    "libqihoowebview.so",
                    "libqihoowebview_plat_support.so",
            };
            // 以复制的方式安装到私有化目录
            final PairListBuilder report = new PairListBuilder();
            // rename=false copies the files, leaving the app's own native library files in place.
            WebViewPackage webViewPackage = doInstall(context, nativeLibInfo, extraNativeLibs, false, report);
            if (null != webViewPackage) {
                // load it
                loadDexClasses(context, webViewPackage);
            } else {
                reportInstallFailed(report.toString());
            }
        } catch (Exception e) {
            // Any exception is only printed, so a failed bundled install never propagates to the
            // caller.
            e.printStackTrace();
        }
    }

    /**
     * Deletes the apk file and lib directory of the package that WebViewPackage.fromVersionFile
     * returns for baseDir, if it returns one.
     */
    private static void cleanupInstall(File baseDir) {
        WebViewPackage oldPackage = WebViewPackage.fromVersionFile(baseDir);
        if (null != oldPackage) {
            FileOps.deleteFile(oldPackage.getApkFile());
            FileOps.deleteDir(oldPackage.getLibDir());
        }
    }

    /**
     * Removes stale installs under the WebView root and does nothing when no saved version exists.
     */
    public static void cleanupOldVersions(Context context) {
        File webViewDir = WebViewPackage.getWebViewRootDir(context);
        WebViewPackage webViewPackage = WebViewPackage.fromSavedVersion(webViewDir);
        if (null == webViewPackage) {
            // no installed version
            return;
        }

        cleanupInstall(webViewDir);

        // clean old
        File[] files = webViewDir.listFiles();
        if (null == files || files.length == 0) {
            return;
        }

        Version currentVersion = new Version(webViewPackage.getVersion());

        for (File file : files) {
            if (!file.isDirectory()) {
                continue;
            }

            String dirName = file.getName();
            // Only directories named as numeric versions are considered; anything else under the
            // root is left alone.
            if (VersionFormat.isNumericVersion(dirName)) {
                Version version = new Version(dirName);

                if (currentVersion.compareVersion(version) > 0) {
                    FileOps.deleteDir(file);
                }
            }
        }
    }

    /**
     * 安装WebView核心包。
     *
     * @param rename 为true时以重命名方式安装，否则以复制方式安装。
     * @return 安装成功返回新的包，否则返回null。
     */
    private static WebViewPackage doInstall(Context context,
                                            NativeLibInfo nativeLibInfo, String[] extraNativeLibs,
                                            boolean rename, PairListBuilder report) {
        // The trace section is closed in the finally block on every return path.
        TraceSection section = Tracer.start("installWebViewAPK");
        try {
            // WebView安装开始
            report.appendItem(rename ? "rename" : "copy");
            report.appendPair("nver", nativeLibInfo.getVersion());
            report.appendPair("diskSize", freeSpaceLabel(context.getFilesDir()));

            report.appendItem("s1");
            // WebView资源根目录
            File webViewDir = WebViewPackage.getWebViewRootDir(context);
            WebViewPackage localPackage = WebViewPackage.fromSavedVersion(webViewDir);
            if (localPackage != null) {
                // check local largest
                String lver = localPackage.getVersion();
                report.appendPair("lver", lver);
                // An equal local version is also refused, so reinstalling the same version returns
                // null.
                if (new Version(lver).compareVersion(new Version(nativeLibInfo.getVersion())) >= 0) {
                    // local is larger
                    report.appendItem("localIsLarger");
                    LogUtil.d("WebViewUtil", "not larger version.");
                    return null;
                }
            }

            report.appendItem("s2");
            // create new paths
            WebViewPackage newInstall = WebViewPackage.create(webViewDir, nativeLibInfo.getVersion());

            report.appendItem("s3");
            // ensure base dir
            if (!newInstall.ensureDir()) {
                report.appendItem("baseDirFailed");
                LogUtil.e("WebViewUtil", "create base dir failed");
                return null;
            }

            report.appendItem("s4");
            // ensure native lib dir
            if (!newInstall.ensureNativeLibDir()) {
                report.appendItem("libDirFailed");
                LogUtil.e("WebViewUtil", "create dir failed");
                return null;
            }

            report.appendItem("s5");
            section.mark("pre install");
            // first save apk file
            {
                // The main library file is saved as the new package's apk.
                File savePath = newInstall.getApkFile();
                if (!renameOrCopy(rename, nativeLibInfo.getLibFile(), savePath)) {
                    report.appendItem("apkCopyFailed");
                    LogUtil.e("WebViewUtil", "renameOrCopy failed: %s.", savePath.getPath());
                    return null;
                }
            }

            report.appendItem("s6");
            section.mark("install apk");
            // install all needed so files
            File nativeLibDir = newInstall.getNativeLibDir();
            if (extraNativeLibs != null) {
                for (String soName : extraNativeLibs) {
                    // Each extra library is taken by name from the main library's directory and
                    // placed in the new native lib dir; the first failure aborts the install.
                    File savePath = new File(nativeLibDir, soName);
                    File fromLib = new File(nativeLibInfo.getDir(), soName);
                    if (!renameOrCopy(rename, fromLib, savePath)) {
                        report.appendItem(soName + "CopyFailed");
                        LogUtil.e("WebViewUtil", "renameOrCopy failed: %s.", savePath.getPath());
                        return null;
                    }
                    section.mark(soName);
                }
            }

            report.appendItem("s7");
            WebViewPackage.makeReadableRecursively(newInstall.getDir());

            report.appendItem("s8");
            section.mark("export");
            // finally save to file
            VersionStore versionStore = new VersionStore(webViewDir);
            // The version is saved only after every file is in place, so a failure in an earlier
            // step leaves the stored version unchanged. If saving fails, the new version directory
            // is deleted.
            if (!versionStore.saveVersion(nativeLibInfo.getVersion())) {
                FileOps.deleteDir(newInstall.getDir());
                report.appendItem("writeVerFailed");
                LogUtil.e("WebViewUtil", "write version failed: %s.", nativeLibInfo.getVersion());
                return null;
            }

            report.appendItem("s9");
            WebViewPackage.makeReadable(versionStore.getConfigFile());
            WebViewPackage.makeReadable(webViewDir);

            report.appendItem("s10");
            LogUtil.i("WebViewUtil", "install success:%s", nativeLibInfo.getVersion());

            return newInstall;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Building the error text is guarded, so nothing thrown here can escape the catch
                // block and replace the null result.
                report.appendPair("err", Log.getStackTraceString(e));
            } catch (Throwable ignore) {
            }
            return null;
        } finally {
            section.end();
        }
    }

    /**
     * Removes any existing target first and fails if that is not possible. It then tries a rename
     * when asked and falls back to a copy when renameTo returns false, as it can, for example,
     * across file systems.
     */
    private static boolean renameOrCopy(boolean rename, File lib, File to) {
        if (to.exists() && !to.delete()) {
            LogUtil.e("WebViewUtil", "deleate target failed:%s .", to.getPath());
            return false;
        }
        if (rename && lib.renameTo(to)) {
            return true;
        }

        return FileOps.copyFile(lib, to);
    }

    /**
     * Returns the free bytes in dir, or 0 if StatFs throws.
     */
    @SuppressWarnings("deprecation")
    private static long availableSpace(File dir) {
        try {
            StatFs stats = new StatFs(dir.getAbsolutePath());
            if (Build.VERSION.SDK_INT > 20) {
                return stats.getAvailableBytes();
            } else {
                // Both factors are widened to long before multiplying, because 1,000,000 blocks of
                // 4,096 bytes make 4,096,000,000, which overflows an int.
                return (long) stats.getAvailableBlocks() * (long) stats.getBlockSize();
            }
        } catch (Throwable e) {
            return 0L;
        }
    }

    private static String freeSpaceLabel(File dir) {
        // Integer division by 1,048,576 truncates, so 5,767,168 free bytes become "5MB" and a
        // StatFs failure gives "0MB".
        return (availableSpace(dir) / (1024 * 1024)) + "MB";
    }
}
