/*
 * Periodically checks for and installs web view kernel updates. schedule derives a first delay
 * from the stored last-update time and runs this task at a fixed delay on the scheduler. Each run
 * first asks an external invoke interface to update; only if that does not report success does it
 * build a download command on the serial scheduler and start it on the main one. The command's
 * observer installs downloaded files matching the qhwv_ prefix on the serial scheduler and reports
 * other files to statistics. The last-update time in PluginPrefs links doUpdate to
 * computeInitialDelay across restarts.
 */
package launcher;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.qihoo.browser.solrador.api.ISolradorInvoke;
import com.qihoo.browser.solrador.sdk.SolradorSDK;
import com.qihoo.browser.launcher.LauncherApplication;
import com.qihoo.browser.plugin.PluginPrefs;
import com.qihoo.browser.plugin.download.SimpleDataStatistics;
import com.qihoo.browser.util.SystemInfo;
import com.qihoo.browser.update.PrefixFileFilter;
import com.qihoo.browser.update.UpdateConfig;
import com.qihoo.browser.update.UpdateEventObserver;
import com.qihoo.browser.update.V5CommandFactory;
import com.qihoo.browser.update.V5DownloadCommand;
import com.qihoo360.replugin.RePlugin;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WebViewUpdateTask implements Runnable {
    private final Context context;
    private final ScheduledExecutorService scheduler;
    private final ExecutorSet taskRunner;
    private final long intervalMs;
    /**
     * The command is given this filter, and the observer reuses it to decide which downloaded file
     * to install.
     */
    private final FileFilter fileFilter = new PrefixFileFilter("qhwv_");

    public WebViewUpdateTask(Context context, ScheduledExecutorService scheduler, ExecutorSet taskRunner, UpdateConfig config) {
        this.context = context;
        this.scheduler = scheduler;
        this.taskRunner = taskRunner;
        this.intervalMs = config.getUpdateIntervalMs();
    }

    public void schedule() {
        long initialDelayMs = computeInitialDelay();
        // With a fixed delay, each following run starts intervalMs after the previous run()
        // returns.
        scheduler.scheduleWithFixedDelay(this, initialDelayMs, intervalMs, TimeUnit.MILLISECONDS);
        Logger.verbose("QHWVU", "schedule task after %d ms", initialDelayMs);
    }

    /**
     * 30 s plus the rest of the update interval since the last update,
     * or plus 100 ms if there was none or the interval has already passed.
     */
    private long computeInitialDelay() {
        final long firstUpdateDelayMs = 30 * 1000;
        long delayMs = 100;
        long updateTimeMs = PluginPrefs.getQHWebViewUpdateTime(context, 0);
        // For example, with a 6 h interval, an update 2 h ago gives 30 s + 4 h, and one 7 h ago
        // gives 30.1 s. A clock behind the stored time makes spendTimeMs negative and the delay
        // longer than intervalMs.
        if (updateTimeMs > 0) {
            long endTimeMs = System.currentTimeMillis();
            long spendTimeMs = endTimeMs - updateTimeMs;
            if (spendTimeMs < intervalMs) {
                delayMs = intervalMs - spendTimeMs;
            }
        }
        return firstUpdateDelayMs + delayMs;
    }

    @Override
    public void run() {
        // A true result means the external path handled the update, so no download is attempted in
        // this run.
        if (updateViaSolrador()) {
            return;
        }

        // doUpdate runs on the serial scheduler, and the returned command is started from the main
        // scheduler.
        Single.fromCallable(new Callable<V5DownloadCommand>() {
            @Override
            public V5DownloadCommand call() {
                return doUpdate();
            }
        }).subscribeOn(taskRunner.getSerialScheduler())
            .observeOn(taskRunner.getMainScheduler())
            .subscribe(new SingleObserver<V5DownloadCommand>() {
                @Override
                public void onResult(V5DownloadCommand v5DownloadCommand) {
                    handleResult(v5DownloadCommand);
                }

                private void handleResult(V5DownloadCommand v5DownloadCommand) {
                    v5DownloadCommand.start();
                }

                @Override
                public void onError(Throwable t) {
                    // Failures are only logged; the periodic schedule keeps running.
                    Logger.errorWithCause("QHWVU", "PeriodicRun failed.", t);
                }
            });
    }

    /**
     * Records the update time and prepares the download command, which run() then starts.
     */
    private V5DownloadCommand doUpdate() {
        Logger.verbose("QHWVU", "doUpdate");

        // The time is stored before any download, so a failed or unfinished download still pushes
        // back the first run after a restart.
        PluginPrefs.setQHWebViewUpdateTime(context, System.currentTimeMillis());
        V5DownloadCommand command = V5CommandFactory.create();
        command.addObserver(createUpdateObserver());
        // Sends "-1" when no package is installed.
        command.putParam("qwv_ver", getCurrentVersion());
        command.setFileFilter(fileFilter, taskRunner.getSerialScheduler());
        return command;
    }

    @NonNull
    private UpdateEventObserver createUpdateObserver() {
        return new UpdateEventObserver() {
            @Override
            public void onUpdatedFileNotify(String path, boolean b) {
                // Notifications with the flag set or without a path are ignored.
                if(b || path==null){
                    return;
                }

                File file = new File(path);
                if (fileFilter.accept(file)) {
                    installKernel(file);
                } else {
                    new SimpleDataStatistics().dottingDownloadSuccess(path, null);
                }
            }

            @Override
            public void onComplete(boolean success) {
                if (!success) {
                    Logger.verbose("QHWVU", "update error");
                }
            }
        };
    }

    private String getCurrentVersion() {
        String currentVersion = "-1";
        File rootDir = WebViewPackage.getWebViewRootDir(context);
        // A missing root directory or no recognisable package leaves the version at "-1".
        if (rootDir.exists()) {
            WebViewPackage pkg = WebViewPackage.find(rootDir);
            if (pkg != null) {
                currentVersion = pkg.getVersion();
            }
        }
        return currentVersion;
    }

    private void installKernel(final File file) {
        // Installing on the serial scheduler keeps installs in sequence with the other serial
        // work.
        taskRunner.getSerialScheduler().execute(new Runnable() {
            @Override
            public void run() {
                WebViewUpdater.installFromZip(context, file.getAbsolutePath());
            }
        });
    }

    private boolean updateViaSolrador() {
        boolean result = false;
        try{
            ISolradorInvoke solradorInvoke = SolradorSDK.getSolradorInvoke();
            if(solradorInvoke != null){
                Bundle params = new Bundle();
                // Stored preferences form the base map; the fixed keys put afterwards override
                // stored entries with the same name.
                PrefStore prefStore = new PrefStore(LauncherApplication.getInstance());
                HashMap<String,String> v5Params = new HashMap<>();
                Map<String, String> allParams = prefStore.getAll();
                if (allParams != null) {
                    v5Params.putAll(allParams);
                }
                // user_mid
                v5Params.put("user_mid", SystemInfo.getVerifyId());
                // wid
                v5Params.put("wid", SystemInfo.getVerifyId());
                // oaid
                v5Params.put("oaid", AppPrefs.getInstance().getOaidId());
                // androidid
                v5Params.put("androidid", SystemInfo.getAndroidId());
                v5Params.put("host_api_version", String.valueOf(SystemInfo.HOST_API_VERSION));
                v5Params.put("replugin_api_version", RePlugin.getVersion());
                // v5up_type=qwv
                v5Params.put("v5up_type", "qwv");
                // permission=com.qihoo.browser.v5.permission
                v5Params.put("permission", "com.qihoo.browser.v5.permission");
                // cid
                v5Params.put("cid", SystemInfo.getChannel());
                // has_root=1/0
                v5Params.put("has_root",SystemInfo.isRoot() ? "1" : "0");
                v5Params.put("install_time", String.valueOf(com.qihoo.browser.util.PackageTimeUtils.getInstallTime(LauncherApplication.getInstance())));
                v5Params.put("last_update_time", String.valueOf(com.qihoo.browser.util.PackageTimeUtils.getLastUpdateTime(LauncherApplication.getInstance())));
                // Wall-clock time minus time since boot gives the boot time in ms; abs keeps the
                // value non-negative.
                v5Params.put("system_boot_timestamp_ms", String.valueOf(Math.abs(System.currentTimeMillis() - SystemClock.elapsedRealtime())));

                params.putSerializable("v5Params", v5Params);
                // The result is true only when the returned bundle carries retval true; a null
                // invoke, a null bundle or a missing key leave it false.
                Bundle ret = solradorInvoke.call("cmd_update_kernel", params);
                if(ret != null){
                    result = ret.getBoolean("retval",false);
                }
            }
        }catch (Throwable throwable){
            // Any Throwable yields false, so run falls back to the download path.
            Logger.info("QHWVU", "doSolradorWebViewUpdate exception: " + throwable);
            result = false;
        }
        Logger.info("QHWVU", "doSolradorWebViewUpdate result: " + result);
        return result;
    }
}
