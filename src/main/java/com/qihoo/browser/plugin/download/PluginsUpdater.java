/*
 * Schedules repeating plugin update checks and handles the files they download. run schedules a
 * task whose first delay depends on the last stored update time. Each run builds a
 * V5DownloadCommand on the main scheduler that lists the current versions of registered plugins
 * and of unregistered installed RePlugin plugins, then starts it. MyV5UpdateObserver receives each
 * downloaded file: files accepted by the update filter are installed as plugin APKs and their
 * download items are notified; other files are recorded for statistics and passed to the data
 * update handlers. When the command ends, the queried plugins that got no file are told that their
 * download failed or that there was no update.
 */
package com.qihoo.browser.plugin.download;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qihoo.browser.plugin.PluginManager;
import com.qihoo.browser.plugin.PluginNameMapper;
import com.qihoo.browser.plugin.PluginPrefs;
import com.qihoo.browser.update.V5CancelChecker;
import com.qihoo.browser.update.V5CommandFactory;
import com.qihoo.browser.update.V5DownloadCommand;
import com.qihoo.browser.update.UpdateEventObserver;
import com.qihoo.browser.update.UpdateIntervalProvider;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import launcher.ExecutorSet;
import launcher.CompletionCallback;
import launcher.Function;
import launcher.SingleObserver;
import launcher.Single;
import launcher.Logger;
import launcher.FileUtils;
import launcher.PluginInstallListener;
import launcher.PluginInstaller;
import launcher.PluginUpdateDotInfo;
import launcher.QDasDotHelper;
import launcher.DataUpdateHandler;
import launcher.PairListBuilder;

public class PluginsUpdater extends UpdaterBase implements Runnable {
    private static final String TAG ="PsUpdater";
    /**
     * Added to every first delay, so the first check never runs sooner than 20 seconds after
     * run().
     */
    private static final int DELAY_MS_AFTER_PROCESS_START = 20000;
    private final Context mContext;
    private final ScheduledExecutorService mExecutorService;

    private final ExecutorSet mAppTaskRunners;
    private final long mTimeIntervalMs;
    private final QDasDotHelper mQDasDotHelper;
    /**
     * Created lazily by getDataUpdateHandlers; handlers are consulted in the order they were
     * added.
     */
    private List<DataUpdateHandler> mDataUpdateHandlers;

    /**
     * Tells plugin APKs apart from data files in the observer, and is also handed to each command
     * as its file filter.
     */
    private final FileFilter mUpdateFileFilter = createStartWithFilter();

    public PluginsUpdater(Context context, ScheduledExecutorService executorService,
                          ExecutorSet executorSet, UpdateIntervalProvider intervalProvider) {
        mContext = context;
        mExecutorService = executorService;
        mAppTaskRunners = executorSet;
        mTimeIntervalMs = intervalProvider.getUpdateIntervalMs();
        mQDasDotHelper = QDasDotHelper.getInstance(mContext);
    }

    /**
     * Fixed-delay scheduling counts each interval from the end of the previous run, so a slow run
     * pushes later checks back.
     */
    @Override
    public void run() {
        long firstDelayMs = getNextUpdateDelayMs();
        mExecutorService.scheduleWithFixedDelay(getPeriodicRunnable(),
                firstDelayMs, mTimeIntervalMs, TimeUnit.MILLISECONDS);
        Logger.verbose(TAG, "schedule task after %d ms", firstDelayMs);
    }

    /**
     * With a 24 h interval (86,400,000 ms) and a last update 1 h ago (3,600,000 ms), the delay is
     * 86,400,000 − 3,600,000 + 20,000 = 82,820,000 ms. With no stored time, or once the interval
     * has passed, it is 100 + 20,000 = 20,100 ms.
     */
    private long getNextUpdateDelayMs() {
        long lastUpdateTime = PluginPrefs.getPluginsUpdateTime(mContext, 0);
        if (lastUpdateTime > 0) {
            long delay = System.currentTimeMillis() - lastUpdateTime;
            if (delay < mTimeIntervalMs) {
                return mTimeIntervalMs - delay + DELAY_MS_AFTER_PROCESS_START;
            }
        }
        return 100 + DELAY_MS_AFTER_PROCESS_START;
    }

    private Runnable getPeriodicRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // An error while building the command is only logged, and the next scheduled run
                // tries again.
                Single.fromCallable(new Callable<V5DownloadCommand>() {
                    @Override
                    public V5DownloadCommand call() {
                        return createUpdateCommand();
                    }
                }).subscribeOn(mAppTaskRunners.getMainScheduler())
                        .subscribe(new SingleObserver<V5DownloadCommand>() {
                            @Override
                            public void onResult(V5DownloadCommand command) {
                                command.start();
                            }

                            @Override
                            public void onError(Throwable error) {
                                Logger.errorWithCause(TAG, "PeriodicRun failed.", error);
                            }
                        });
            }
        };
    }

    /**
     * For example, plugin "foo" at version 6000100 adds the parameter foo_ver=6000100.
     */
    private void addPluginItem(V5DownloadCommand command, String pluginName, long version) {
        command.putParam(pluginName + "_ver", String.valueOf(version));
    }

    private V5DownloadCommand createUpdateCommand() {
        Logger.verbose(TAG, "update start");
        // The time is stored before the command runs, so a check that fails still counts when the
        // next first delay is computed.
        PluginPrefs.setPluginsUpdateTime(mContext, System.currentTimeMillis());

        // onPreUpdate lets the data handlers add their flags to the command just before it is
        // sent.
        V5CancelChecker cancelChecker = new V5CancelChecker() {
            @Override
            public void onPreUpdate(V5DownloadCommand command) {
                appendDataUpdateFlags(command);
            }
        };
        final V5DownloadCommand command = V5CommandFactory.create(cancelChecker);
        final Map<String, UpdateItem> autoUpdatePlugins = new HashMap<>();
        final List<String> pluginTags = new ArrayList<>();

        /* 已注册的插件 */
        for (String pluginName : PluginManager.getPluginNames()) {
            PluginDownloadItem item = PluginManager.getPluginItem(pluginName);
            // Skips plugins with no item, with auto-update turned off, or already downloading, so
            // one item is never in two downloads at once.
            if (item == null || !item.shouldDoAutoUpdate() || item.isDownloading()) {
                continue;
            }
            // Only versions of 6000000 or more are put into the request.
            if (item.getCurrentPluginVersion() >= 6000000) {
                addPluginItem(command, item.getPluginName(), item.getCurrentPluginVersion());
                pluginTags.add(item.getPluginName());
                // Each queried item is told a download started; the observer later settles it with
                // an install result, a failure or a no-update call.
                item.onDownloadStart();
                // Keys here are the registry names; the observer looks entries up by the package
                // name taken from the APK file name.
                autoUpdatePlugins.put(pluginName, new UpdateItem(item.getCurrentPluginVersion()));
            }
        }

        /* 未注册的 RePlugin 插件 */
        List<PluginInfo> pluginInfoList = RePlugin.getPluginInfoList();
        for (PluginInfo pluginInfo : pluginInfoList) {
            String pkgName = pluginInfo.getPackageName();
            if (PluginManager.getPluginByName(pkgName) != null) {
                continue;
            }

            String name = pluginInfo.getName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            PluginNameMapper.putPluginName(pkgName, name);

            PluginDownloadItem item = V5PluginDownloadMng.get(pkgName, name);
            if (item.isDownloading()) {
                continue;
            }

            // The version stored by markInstalled after an install takes priority; the plugin
            // info's version is the fallback, and plugins with version 0 or less are not queried.
            long version = PluginPrefs.getInstalledVersion(mContext, pkgName);
            if (version <= 0) {
                version = pluginInfo.getVersion();
            }
            if (version > 0) {
                addPluginItem(command, name, version);
                autoUpdatePlugins.put(pkgName, new UpdateItem(version));
                item.onDownloadStart();
                pluginTags.add(name);
            }
        }

        command.putParam("plugin_tags",
                !pluginTags.isEmpty() ? TextUtils.join(",", pluginTags) : "null");
        command.addObserver(new MyV5UpdateObserver(autoUpdatePlugins));
        command.setFileFilter(mUpdateFileFilter, null);
        return command;
    }

    /**
     * Lazily creates the list so a updater with no handlers never allocates one.
     */
    private List<DataUpdateHandler> getDataUpdateHandlers() {
        if (mDataUpdateHandlers == null) {
            mDataUpdateHandlers = new ArrayList<>();
        }
        return mDataUpdateHandlers;
    }

    public PluginsUpdater addDataUpdateHandler(DataUpdateHandler handler) {
        getDataUpdateHandlers().add(handler);
        return this;
    }

    private void appendDataUpdateFlags(V5DownloadCommand command) {
        for (DataUpdateHandler handler : getDataUpdateHandlers()) {
            handler.appendUpdateFlags(command);
        }
    }

    /**
     * The first handler that returns true claims the file and the rest are skipped.
     */
    private void handleDataUpdate(String filePath) {
        for (DataUpdateHandler handler : getDataUpdateHandlers()) {
            if (handler.handleDataUpdate(filePath)) {
                break;
            }
        }
    }

    /**
     * Statistics are recorded first; the data handlers run only after that finishes.
     */
    private void handleDataDownloadSuccess(String filePath) {
        new SimpleDataStatistics().dottingDownloadSuccess(filePath, new SimpleDataStatistics.IDottingCallback() {
            @Override
            public void onDottingFinished(String filePath) {
                handleDataUpdate(filePath);
            }
        });
    }

    /**
     * The file from renamedRxTask is recorded as downloaded and then installed on the main
     * scheduler; any error along the way marks the item's install as failed.
     */
    private void dottingDownloadAndInstall(final String packageName, final File apkFile, final long oldVersion) {
        renamedRxTask(apkFile)
                .map(new Function<File, File>() {
                    @Override
                    public File apply(File file) {
                        mQDasDotHelper.dotDownloadSuccess(file.getAbsolutePath());
                        return file;
                    }
                })
                .observeOn(mAppTaskRunners.getMainScheduler())
                .subscribe(new CompletionCallback<File>() {
                    @Override
                    protected void onComplete(File result, Throwable error) {
                        if (error != null) {
                            Logger.verbose(TAG, "[install failed0]: %s", packageName);
                            getPluginDownloadItem(packageName).onInstallFailed();
                        } else {
                            doInstall(packageName, result, oldVersion);
                        }
                    }
                });
    }

    private void doInstall(final String packageName, final File apkFile, final long oldVersion) {
        // Download success is reported before the cancel check, so a cancelled item still sees its
        // download finish before the APK is deleted.
        PluginDownloadItem pluginDownloadItem = getPluginDownloadItem(packageName);
        pluginDownloadItem.onDownloadSuccess();
        if (pluginDownloadItem.isCanceled()) {
            Logger.verbose(TAG, "[Canceled]: %s", packageName);
            FileUtils.deleteFileQuietly(apkFile);
            return;
        }

        PluginInstaller installer = new PluginInstaller(new PluginInstallListener() {
            @Override
            public void onInstallSuccess(PluginInfo pluginInfo) {
                Logger.verbose(TAG, "[install success]: %s", packageName);
                // The stored version is what createUpdateCommand sends on the next check for
                // unregistered plugins.
                PluginPrefs.markInstalled(mContext, pluginInfo.getPackageName(), pluginInfo.getVersion());
                mQDasDotHelper.dotInstallSuccess(packageName, String.valueOf(pluginInfo.getVersion()));
                PluginUpdateDotInfo dotInfo = new PluginUpdateDotInfo(packageName);
                dotInfo.setOldVersion(oldVersion);
                dotInfo.setNewVersion(pluginInfo.getVersion());
                mQDasDotHelper.dotPluginUpdate(dotInfo);
                getPluginDownloadItem(packageName).onInstallSuccess(pluginInfo);
            }

            @Override
            public void onInstallFailed() {
                Logger.verbose(TAG, "[install failed]: %s", packageName);
                getPluginDownloadItem(packageName).onInstallFailed();
                mQDasDotHelper.dotInstallFailed(new PairListBuilder()
                        .appendPair("pn", packageName).toString());
            }
        });
        installer.install(apkFile);
    }

    /**
     * Never null: packages unknown to PluginManager get an item from V5PluginDownloadMng, built
     * from the package and its mapped name.
     */
    @NonNull
    private PluginDownloadItem getPluginDownloadItem(String packageName) {
        PluginDownloadItem item = PluginManager.getPluginItem(packageName);
        if (item == null) {
            item = V5PluginDownloadMng.get(packageName,
                    PluginNameMapper.getPluginName(packageName));
        }
        return item;
    }

    /**
     * One observer per command; it holds that command's map of queried plugins and marks entries
     * as their APKs arrive.
     */
    private class MyV5UpdateObserver extends UpdateEventObserver {

        private final Map<String, UpdateItem> mAutoUpdatePlugins;

        private MyV5UpdateObserver(Map<String, UpdateItem> autoPlugins) {
            mAutoUpdatePlugins = autoPlugins;
        }

        @Override
        public void onUpdatedFileNotify(String localPath, boolean allUpdated) {
            // The notification with allUpdated set carries no file to handle.
            if (allUpdated) {
                return;
            }

            if (localPath == null) {
                return;
            }
            File apkFile = new File(localPath);
            if (mUpdateFileFilter.accept(apkFile)) {
                handlePluginApks(apkFile);
            } else {
                handleDataDownloadSuccess(localPath);
            }
        }

        private void handlePluginApks(File apkFile) {
            // The package name is the file name with the "apkplugx_" prefix removed, for example
            // apkplugx_com.example.a gives com.example.a.
            String packageName = apkFile.getName().replace("apkplugx_", "");
            Logger.verbose(TAG, "[download success]: %s", packageName);
            // Stays -1 for an APK the request did not ask for; such an item is first told a
            // download started so its later success or failure has a matching start.
            long oldVersion = -1;
            if (mAutoUpdatePlugins.containsKey(packageName)) {
                mAutoUpdatePlugins.get(packageName).setUpdated();
                oldVersion = mAutoUpdatePlugins.get(packageName).getOldVersion();
            } else {
                PluginDownloadItem pItem = V5PluginDownloadMng.get(packageName,
                        PluginNameMapper.getPluginName(packageName));
                pItem.onDownloadStart();
            }
            dottingDownloadAndInstall(packageName, apkFile, oldVersion);
        }

        @Override
        public void onComplete(boolean success) {
            // On failure every plugin in the map is told its download failed.
            if (!success) {
                for (String packageName : mAutoUpdatePlugins.keySet()) {
                    Logger.verbose(TAG, "[download failed]: %s", packageName);
                    getPluginDownloadItem(packageName).onDownloadFailed(-1, "");
                }
            } else {
                // On success only plugins that received no APK are told there was no update.
                for (Map.Entry<String, UpdateItem> pItem : mAutoUpdatePlugins.entrySet()) {
                    if (!pItem.getValue().isUpdated()) {
                        Logger.verbose(TAG, "[no update]: %s", pItem.getKey());
                        getPluginDownloadItem(pItem.getKey()).onDownloadNoUpdate();
                    }
                }
            }
        }
    }

    /**
     * Version a plugin had when it was queried, plus whether an APK for it arrived during this
     * command.
     */
    private static class UpdateItem {
        private final long mOldVersion;
        private boolean mUpdated;

        UpdateItem(long oldVersion) {
            mOldVersion = oldVersion;
        }

        long getOldVersion() {
            return mOldVersion;
        }

        boolean isUpdated() {
            return mUpdated;
        }

        void setUpdated() {
            mUpdated = true;
        }
    }
}
