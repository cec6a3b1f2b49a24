/*
 * Drives the launcher's startup load. One background task on the executor set's serial scheduler
 * installs the preinstalled WebView package, preloads the named RePlugin plugins and checks the
 * browser plugin. Its result is then delivered on the main scheduler to a LoadListener.
 * preparePlugin queues its own WebView check on that same serial scheduler, so it runs in order
 * with a load. The started, loading and cancelled flags are plain fields shared by startLoad,
 * cancel and the main-thread completion callback.
 */
package com.qihoo.browser.launcher;

import android.content.Context;

import com.qihoo.browser.LauncherHelper;
import com.qihoo.browser.plugin.AppContextHolder;
import com.qihoo360.replugin.RePlugin;

import java.util.concurrent.Callable;

import launcher.AppPrefs;
import launcher.BrowserPluginHelper;
import launcher.PerfTimerFactory;
import launcher.ExecutorSet;
import launcher.Logger;
import launcher.SingleObserver;
import launcher.PerfTimer;
import launcher.Single;
import launcher.WebViewPackage;
import launcher.WebViewUpdater;

class BrowserLoader {
    private final LoadListener listener;
    private final ExecutorSet executor;
    private final Context appContext;

    /**
     * Set on the first startLoad and never cleared, so a loader runs its load at most once;
     * loading stays true from then until onLoadFinished.
     */
    private boolean started;
    private boolean loading;
    private boolean cancelled;

    BrowserLoader(Context context, LoadListener loadListener) {
        listener = loadListener;
        appContext = context.getApplicationContext();
        executor = LauncherApplication.getInstance().getExecutorSet();
    }

    boolean needsInstall() {
        return BrowserPluginHelper.isVersionChanged();
    }

    void preparePlugin() {
        executor.getSerialScheduler().execute(new Runnable() {
            @Override
            public void run() {
                // A null package means no saved WebView version was found under the root dir, so
                // the preinstalled package is installed.
                WebViewPackage pkg = WebViewPackage.fromSavedVersion(WebViewPackage.getWebViewRootDir(AppContextHolder.appContext));
                if (pkg == null) {
                    WebViewUpdater.installPreinstalled(AppContextHolder.appContext);
                }
            }
        });
    }

    void startLoad() {
        if (started) return;
        started = true;
        loading = true;

        // The three steps run in this order on the serial scheduler; only installBrowserPlugin
        // decides the reported result.
        Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                loadWebViewApk();
                preloadPlugins();
                return installBrowserPlugin() & true;
            }
        }).subscribeOn(executor.getSerialScheduler())
                .observeOn(executor.getMainScheduler())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onResult(Boolean success) {
                        onLoadFinished(success);
                        AppPrefs.getInstance().setFirstStartLauncher("t4_" + System.currentTimeMillis());
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        onLoadFinished(false);
                    }
                });
    }

    /**
     * Only suppresses the listener callbacks; background work that is already queued still runs to
     * its end.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Returns true only when the browser activity check passes and RePlugin reports the plugin
     * installed; the finally closes the timer on every return path.
     */
    private boolean installBrowserPlugin() {
        PerfTimer perf = PerfTimerFactory.create("extractBrowser");
        try {
            boolean success = BrowserPluginHelper.checkBrowserActivity(appContext);
            if (!success) {
                Logger.error("LauncherP", "lBP install err");
                return false;
            }
            perf.record("install browser");
            if (RePlugin.isPluginInstalled("com.qh.mse.browser")) {
                perf.record("load browser");
                return true;
            } else {
                perf.record("not get plugin wrapper");
                Logger.error("LauncherP", "get wrapper err");
            }
            return false;
        } finally {
            perf.close();
        }
    }

    private void loadWebViewApk() {
        PerfTimer perf = PerfTimerFactory.create("loadWebViewApk");
        try {
            // Any Throwable is swallowed, so a failed WebView install does not stop the later
            // preload and plugin steps.
            WebViewUpdater.installPreinstalled(appContext);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            perf.close();
        }
    }

    /**
     * ANDs each preload result. An exception marks the result false, but the remaining names are
     * still tried. Null or empty names give true.
     */
    private boolean preloadPlugins() {
        String[] names = LauncherHelper.getNames();
        if (names == null || names.length == 0) {
            return true;
        }
        boolean result = true;
        for (String name : names) {
            try {
                result &= RePlugin.preload(name);
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    private void onLoadFinished(boolean success) {
        // loading is cleared before the cancel check, so a cancelled loader still ends in the
        // not-loading state.
        loading = false;
        if (cancelled) {
            return;
        }
        if (success) {
            listener.onLoadSucceeded();
        } else {
            listener.onLoadFailed();
        }
    }

    public interface LoadListener {
        void onLoadSucceeded();
        void onLoadFailed();
    }
}
