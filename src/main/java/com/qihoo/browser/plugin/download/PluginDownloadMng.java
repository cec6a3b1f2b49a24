/*
 * Starts plugin downloads through a single shared instance. A package name is resolved to a
 * PluginDownloadItem, either one registered with PluginManager or one built by V5PluginDownloadMng
 * from the mapped plugin name. A fresh SinglePluginUpdater then downloads it, and the updater's
 * callbacks are adapted back onto the item, which holds the state.
 */
package com.qihoo.browser.plugin.download;

import android.text.TextUtils;

import com.qihoo.browser.plugin.PluginManager;
import com.qihoo.browser.plugin.PluginNameMapper;
import com.qihoo360.replugin.model.PluginInfo;

public class PluginDownloadMng {
    protected static final String TAG = "PluginDownloadMng";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static PluginDownloadMng mInstance = new PluginDownloadMng();

    public static PluginDownloadMng getInstance() {
        return mInstance;
    }

    public void downloadPlugin(String pkgName) {
        PluginDownloadItem mPluginDownloadItem;
        mPluginDownloadItem = PluginManager.getPluginItem(pkgName);
        if (mPluginDownloadItem != null) {
            downloadPlugin(mPluginDownloadItem, false);
        }else{
            String plugName = PluginNameMapper.getPluginName(pkgName);
            // A package that is neither registered nor mapped to a plugin name is ignored.
            if (TextUtils.isEmpty(plugName)) {
                return;
            }
            downloadPlugin(pkgName,plugName);
        }
    }
    public void downloadPlugin(String pkgName, String plugName){
        downloadPlugin(V5PluginDownloadMng.get(pkgName,plugName), false);
    }
    public void downloadPlugin(final PluginDownloadItem mPluginDownloadItem, boolean force) {
        // A second request while the item is busy starts no new updater. It only tells the item's
        // listener that the download is under way.
        if (mPluginDownloadItem.isDownloading()) {
            mPluginDownloadItem.onDownloading();
            return;
        }
        mPluginDownloadItem.onDownloadStart();
        // The item's installed version goes to the updater along with its names. onDownloadStart
        // above has already cleared the item's flags, including any earlier cancel.
        SinglePluginUpdater updater = new SinglePluginUpdater(
                getISinglePluginDownloaderListener(mPluginDownloadItem),
                mPluginDownloadItem.getPackageName(),
                mPluginDownloadItem.getPluginName(), mPluginDownloadItem.getCurrentPluginVersion());
        updater.downloadPlugin(force);
    }

    private ISinglePluginDownloaderListener getISinglePluginDownloaderListener(final PluginDownloadItem mPluginDownloadItem) {
        return new ISinglePluginDownloaderListener() {


            @Override
            public void onDownloadProgress(long total, long current) {
                // The updater reports total first, while the item takes current first.
                mPluginDownloadItem.onDownloadProgress(current, total);
            }

            @Override
            public void onDownloadFailed() {
                // The updater gives no detail, so every failure reaches the item as code -1 with
                // an empty message.
                mPluginDownloadItem.onDownloadFailed(-1, "");
            }

            @Override
            public void onDownloadSuccess(String pluginPath) {
                mPluginDownloadItem.onDownloadSuccess();
            }

            @Override
            public void onDownloadNoUpdate() {
                mPluginDownloadItem.onDownloadNoUpdate();
            }

            @Override
            public boolean isCanceled() {
                return mPluginDownloadItem.isCanceled();
            }

            @Override
            public void onDownloadCanceled() {
                mPluginDownloadItem.onDownloadCanceled();
            }

            @Override
            public void onInstallSuccess(PluginInfo pluginInfo) {
                mPluginDownloadItem.onInstallSuccess(pluginInfo);
            }

            @Override
            public void onInstallFailed() {
                mPluginDownloadItem.onInstallFailed();
            }
        };
    }

}
