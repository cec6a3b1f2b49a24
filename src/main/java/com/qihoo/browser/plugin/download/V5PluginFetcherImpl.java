/*
 * Serves V5 plugin fetch requests by downloading and installing the target plugin and passing the
 * results to every caller waiting on that package. Listeners are grouped by package name in
 * mListenersMap, so a request for a package that is already downloading joins the first one
 * instead of starting another. A SinglePluginUpdater reports through an adapter that updates the
 * plugin's download item and then passes each result to the whole group. The map is touched only
 * inside synchronized methods, and a group is dropped once an install result has been delivered.
 */
package com.qihoo.browser.plugin.download;

import android.support.v4.util.ArrayMap;

import com.qihoo.browser.plugin.PluginManager;
import com.qihoo.browser.plugin.PluginNameMapper;
import com.qihoo.browser.plugin.download.fetchplugin.PluginLoadingActivity;
import com.qihoo.browser.v5plugin.api.IResultListener;
import com.qihoo.browser.v5plugin.api.IV5PluginFetcher;
import com.qihoo.browser.v5plugin.api.model.DownloadResult;
import com.qihoo.browser.v5plugin.api.model.InstallResult;
import com.qihoo.browser.v5plugin.api.model.V5Params;
import com.qihoo360.replugin.model.PluginInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class V5PluginFetcherImpl implements IV5PluginFetcher {
    private static final String TAG = "V5PluginFetcherImpl";
    /**
     * Maps a package name to its waiting listeners, with no duplicates or nulls in a list; an
     * entry exists only once a non-null listener has been registered.
     */
    private Map<String, List<IResultListener>> mListenersMap = new ArrayMap<>();

    @Override
    public void fetchPlugin(V5Params v5Params, IResultListener l) {
        // Only type 1 requests are handled; other types return without ever calling the listener.
        if (v5Params.getType() == 1) {
            handleDownloadPlugin(v5Params, l);
        }
    }

    private synchronized void handleDownloadPlugin(final V5Params v5Params, final IResultListener l) {
        final String pkgName = v5Params.getTargetPkgName();
        String tag = v5Params.getTargetPlugin();
        PluginNameMapper.putPluginName(pkgName, tag);
        // A listener already in the package's list is not added again, and a null listener
        // registers nothing, so that caller receives no results.
        if (mListenersMap.containsKey(pkgName)) {
            List<IResultListener> resultListeners = mListenersMap.get(pkgName);
            if (resultListeners != null) {
                if (l != null && !resultListeners.contains(l)) {
                    resultListeners.add(l);
                }
            }
        } else {
            if (l != null) {
                List<IResultListener> resultListeners = new ArrayList<>();
                resultListeners.add(l);
                mListenersMap.put(pkgName, resultListeners);
            }
        }
        // Prefers the item PluginManager already knows and falls back to the V5 manager's item for
        // this package and tag.
        PluginDownloadItem item = PluginManager.getPluginItem(pkgName);
        if (item == null) {
            item = V5PluginDownloadMng.get(pkgName, tag);
        }
        // While a download is running no new one starts; the listener just registered receives
        // that download's results.
        if (item.isDownloading()) {
            item.onDownloading();
        } else {
            PluginLoadingActivity.startLoadingActivity();
            item.onDownloadStart();
            // The item's plugin name is passed as the V5 tag, which decides whether the <tag>_ver
            // request parameter is sent.
            SinglePluginUpdater singlePluginUpdater = new SinglePluginUpdater(getISinglePluginDownloaderListener(item),
                    item.getPackageName(), item.getPluginName(), item.getCurrentPluginVersion());
            singlePluginUpdater.downloadPlugin(true);
        }
    }

    private ISinglePluginDownloaderListener getISinglePluginDownloaderListener(final PluginDownloadItem item) {
        return new ISinglePluginDownloaderListener() {
            @Override
            public void onDownloadProgress(long total, long current) {
                // The argument order differs on purpose: the updater reports total first, while
                // the item takes current first.
                item.onDownloadProgress(current, total);
            }

            @Override
            public void onDownloadFailed() {
                item.onDownloadFailed(-1, "");
                String pkgName = item.getPackageName();
                // DownloadResult's first value is 1 in every case here; the code is 0 only for
                // success and -1 for failure, no update and cancel, and only success carries the
                // file path.
                DownloadResult downloadResult = new DownloadResult(1, null, -1, "download failed", null);
                notifyPluginDownload(pkgName, downloadResult);
            }

            @Override
            public void onDownloadSuccess(String absoluteFile) {
                item.onDownloadSuccess();
                String pkgName = item.getPackageName();
                DownloadResult downloadResult = new DownloadResult(1, absoluteFile, 0, "download success", null);
                notifyPluginDownload(pkgName, downloadResult);
            }

            @Override
            public void onDownloadNoUpdate() {
                item.onDownloadNoUpdate();
                String pkgName = item.getPackageName();
                DownloadResult downloadResult = new DownloadResult(1, null, -1, "download no update", null);
                notifyPluginDownload(pkgName, downloadResult);
            }

            @Override
            public boolean isCanceled() {
                return item.isCanceled();
            }

            @Override
            public void onDownloadCanceled() {
                item.onDownloadCanceled();
                String pkgName = item.getPackageName();
                DownloadResult downloadResult = new DownloadResult(1, null, -1, "download canceled", null);
                notifyPluginDownload(pkgName, downloadResult);
            }

            @Override
            public void onInstallSuccess(PluginInfo pluginInfo) {
                item.onInstallSuccess(pluginInfo);
                String pkgName = item.getPackageName();
                InstallResult installResult = new InstallResult(0, "install success", null);
                notifyPluginInstall(pkgName, installResult);
            }

            @Override
            public void onInstallFailed() {
                item.onInstallFailed();
                String pkgName = item.getPackageName();
                InstallResult installResult = new InstallResult(-1, "install failed", null);
                notifyPluginInstall(pkgName, installResult);
            }
        };
    }

    /**
     * Runs under the same lock as registration, so no listener can be added while the list is
     * being walked; the entry is kept because an install result may still follow.
     */
    private synchronized void notifyPluginDownload(String pkgName, DownloadResult downloadResult) {
        List<IResultListener> resultListeners = mListenersMap.get(pkgName);
        if (resultListeners != null) {
            for (IResultListener rl : resultListeners) {
                rl.onDownload(downloadResult);
            }
        }
    }

    /**
     * Called after install success (code 0) or failure (-1); once the entry is removed, the next
     * fetch for this package starts a fresh listener list.
     */
    private synchronized void notifyPluginInstall(String pkgName, InstallResult installResult) {
        List<IResultListener> resultListeners = mListenersMap.get(pkgName);
        if (resultListeners != null) {
            for (IResultListener rl : resultListeners) {
                rl.onInstall(installResult);
            }
        }
        // Only pkgName's listeners are done; another plugin still downloading keeps its own.
        mListenersMap.remove(pkgName);
    }
}
