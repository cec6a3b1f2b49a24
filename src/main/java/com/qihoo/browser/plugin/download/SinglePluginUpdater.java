/*
 * Fetches one plugin package through a V5 download command and, when a file named for that package
 * arrives, renames it and installs it. downloadPlugin builds the command with the package's
 * request parameters, a cancel checker, an event observer and the full-name file filter, then
 * executes it. The observer forwards progress and records a matching file in mDownloadSuccess. On
 * completion it reports failure, or reports no update when no matching file came. The rename runs
 * on the update callback executor and the install step on the main scheduler, and the listener's
 * cancel flag is checked both during the download and again before installing.
 */
package com.qihoo.browser.plugin.download;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.browser.launcher.LauncherApplication;
import com.qihoo.browser.plugin.PluginPrefs;
import com.qihoo.browser.update.V5CancelChecker;
import com.qihoo.browser.update.V5CommandFactory;
import com.qihoo.browser.update.V5DownloadCommand;
import com.qihoo.browser.update.UpdateEventObserver;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.io.FileFilter;

import launcher.BrowserDotHelper;
import launcher.ExecutorSet;
import launcher.FileUtils;
import launcher.Function;
import launcher.Logger;
import launcher.PairListBuilder;
import launcher.PluginInstallListener;
import launcher.PluginInstaller;
import launcher.QDasDotHelper;
import launcher.CompletionCallback;
import launcher.ServiceLocator;

class SinglePluginUpdater extends UpdaterBase {

    private static final String TAG = "SPUpdater";

    /**
     * Receives every download and install outcome; its isCanceled flag is polled by the command's
     * cancel checker and again in doInstall.
     */
    private final ISinglePluginDownloaderListener mListener;
    private final String mPackageName;
    private final String mPluginV5Tag;
    private final BrowserDotHelper mBrowserDotHelper;
    private final ExecutorSet mAppTaskRunners;
    /**
     * Accepts only the file named with the plugin prefix followed by this package name; the
     * command uses it, and onUpdatedFileNotify uses it to pick the one file to install.
     */
    private final FileFilter mFileFilter;
    private final QDasDotHelper mQDasDotHelper =
            QDasDotHelper.getInstance(LauncherApplication.getInstance());
    private final long mCurrentVersion;

    /**
     * Set once a matching file has been notified; onComplete reads it to tell a run that delivered
     * a new file apart from one with no update.
     */
    private boolean mDownloadSuccess = false;

    SinglePluginUpdater(ISinglePluginDownloaderListener l,
                        String pkgName, String pluginTag, long currentVersion) {
        mListener = l;
        mPackageName = pkgName;
        mFileFilter = createFullNameFilter(pkgName);
        mPluginV5Tag = pluginTag;
        mCurrentVersion = currentVersion;
        mBrowserDotHelper = new BrowserDotHelper(mPackageName);
        mBrowserDotHelper.setCurrentVersion(mCurrentVersion);
        mAppTaskRunners = ServiceLocator.getService(ExecutorSet.class);
    }

    /**
     * Renames the file on the update callback executor and reports install start with the renamed
     * path, then switches to the main scheduler; any error from those steps is reported as an
     * install failure instead of installing.
     */
    private void dottingDownloadAndInstall(File f) {
        Log.d(TAG, String.format("dottingDownloadAndInstall: %s", f));
        renamedRxTask(f).map(new Function<File, File>() {

            @Override
            public File apply(File file) {
                mQDasDotHelper.dottingInstallStart(file.getAbsolutePath());
                return file;
            }
        }).observeOn(mAppTaskRunners.getMainScheduler())
        .subscribe(new CompletionCallback<File>() {

                    @Override
                    protected void onComplete(File file, Throwable error) {

                        if (error != null) {
                            mListener.onInstallFailed();
                        } else {
                            doInstall(file);
                        }
                    }
                });
    }

    /**
     * A cancel requested after the download finished still takes effect here: the renamed file is
     * deleted and the listener hears canceled, even though onDownloadSuccess was already sent.
     */
    private void doInstall(File file) {
        Log.d(TAG, String.format("doInstall: %s, cancel = %s", file, mListener.isCanceled()));
        if (mListener.isCanceled()) {
            Logger.verbose(TAG, "user cancel & delete file:%s", file.getAbsolutePath());
            FileUtils.deleteFileQuietly(file);
            mListener.onDownloadCanceled();
        } else {
            new PluginInstaller(new PluginInstallListener() {
                @Override
                public void onInstallSuccess(PluginInfo info) {
                    Log.d(TAG, String.format("onInstallSuccess: %s", info));
                    String packageName = info.getPackageName();
                    Logger.verbose(TAG, "[install success]: %s", packageName);
                    // Stores the package and its version through PluginPrefs before the dot
                    // helpers and the listener are told of the success.
                    PluginPrefs.markInstalled(LauncherApplication.getInstance(),
                            packageName, info.getVersion());
                    mQDasDotHelper.dottingInstallSuccess(info.getPackageName(), String.valueOf(info.getVersion()));
                    mBrowserDotHelper.dottingInstallSuccess(info.getVersion());
                    mListener.onInstallSuccess(info);
                }

                @Override
                public void onInstallFailed() {
                    Log.d(TAG, String.format("onInstallFailed"));
                    mListener.onInstallFailed();
                    mQDasDotHelper.dottingInstallFailed(new PairListBuilder()
                                        .appendPair("pn", mPackageName)
                                        .toString());
                }
            }).install(file);
        }

    }

    /**
     * Adds the request parameters: fetch_pn always, and <tag>_ver only when a tag is given, so tag
     * "video" with version 12 adds video_ver=12.
     */
    private void addPluginItem(V5DownloadCommand command,
                               String packageName, String pluginTag, long currentVersion) {
        command.putParam("fetch_pn", packageName);
        if (!TextUtils.isEmpty(pluginTag)) {
            command.putParam(pluginTag + "_ver", String.valueOf(currentVersion));
        }
    }

    /**
     * Builds a fresh command on each call and executes it; results come back only through the
     * observer and the listener callbacks.
     */
    void downloadPlugin(boolean forceInstall) {
        createSingleDownloadCommand(forceInstall).execute();
    }

    private V5DownloadCommand createSingleDownloadCommand(boolean forceInstall) {
        V5DownloadCommand command = V5CommandFactory.createDownloadCommand(new V5CancelChecker() {
            @Override
            public boolean isCanceled(V5DownloadCommand command) {
                // A positive check also notifies the listener of the cancel before true tells the
                // command to stop.
                if (mListener.isCanceled()) {
                    mListener.onDownloadCanceled();
                    return true;
                }
                return false;
            }
        });
        addPluginItem(command, mPackageName, mPluginV5Tag, mCurrentVersion);
        command.addObserver(createV5UpdateObserver());
        command.setFileFilter(mFileFilter, null);
        return command;
    }

    @NonNull
    private UpdateEventObserver createV5UpdateObserver() {
        return new UpdateEventObserver() {

            @Override
            public void onDataFileDownloadProgress(long bytesTotal, long bytesCurrent) {
                mListener.onDownloadProgress(bytesTotal, bytesCurrent);
            }

            @Override
            public void onUpdatedFileNotify(String filePath,
                                            boolean error) {
                Log.d(TAG, String.format("onUpdatedFileNotify: %s, %s", filePath, error));
                // Error notifications and null paths are ignored here; a failed run is reported
                // only through onComplete.
                if (!error && filePath != null) {
                    final File updatedFile = new File(filePath);
                    Log.d(TAG, String.format("onUpdatedFileNotify: %s, accept = %s", filePath, mFileFilter.accept(updatedFile)));
                    if (mFileFilter.accept(updatedFile)) {
                        mDownloadSuccess = true;
                        mListener.onDownloadSuccess(filePath);
                        dottingDownloadAndInstall(updatedFile);
                    } else {
                        // Files for other packages pass through the command but are only counted
                        // here, never installed.
                        new SimpleDataStatistics().dottingDownloadSuccess(filePath, null);
                    }
                }
            }

            @Override
            public void onComplete(boolean success) {
                // A successful run that delivered no matching file is reported as no update; a run
                // that did deliver one has already sent onDownloadSuccess, so nothing more is
                // sent.
                if (!success) {
                    mListener.onDownloadFailed();
                } else {
                    if (!mDownloadSuccess) {
                        mListener.onDownloadNoUpdate();
                    }
                }
            }
        };
    }
}
