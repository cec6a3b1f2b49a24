/*
 * Holds the state of one plugin's download and install as four flags, and forwards each step to an
 * optional listener and to PluginStatusChangeSync. Subclasses only supply the plugin's identity
 * and texts. onDownloadStart clears every flag and cancel only raises mCanceled; the failure and
 * success callbacks check that flag so they stay silent after a cancel.
 */
package com.qihoo.browser.plugin.download;

import com.qihoo.browser.plugin.AppContextHolder;
import com.qihoo.browser.plugin.PluginPrefs;
import com.qihoo.browser.plugin.download.fetchplugin.PluginStatusChangeSync;
import com.qihoo.common.ui.widget.LoadingDialog;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import launcher.PluginDownloadListener;

public abstract class PluginDownloadItem {
    private boolean mDownloading = false;
    private boolean mDownloadSuccess = false;
    private boolean mInstallFailed = false;
    private boolean mCanceled = false;
    private PluginDownloadListener mListener = null;
    private LoadingDialog mDialog;

    public abstract String getPackageName();

    public abstract String getPluginName();

    public abstract boolean shouldDoAutoUpdate();
    
    public abstract String getPluginTitle();

    public abstract int getPluginIcon();

    public abstract String getLoadErrorAndTryWebDescription();
    
    public boolean isDownloading() {
        return mDownloading;
    }

    public boolean isDownloadSuccess() {
        return mDownloadSuccess;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public boolean isInstallFailed() {
        return mInstallFailed;
    }

    public void setListener(PluginDownloadListener listener) {
        mListener = listener;
    }

    public long getCurrentPluginVersion() {
        return PluginPrefs.getInstalledVersion(AppContextHolder.appContext, getPackageName());
    }

    public boolean isPluginExist() {
        return RePlugin.isPluginInstalled(getPackageName());
    }

    /**
     * Only records the request and always returns true. The updater reads the flag through the
     * listener's isCanceled.
     */
    public boolean cancel() {
        mCanceled = true;
        return true;
    }

    private void resetStates() {
        mDownloading = false;
        mCanceled = false;
        mDownloadSuccess = false;
        mInstallFailed = false;
    }

    /**
     * Clears leftovers from a previous run, such as mCanceled, before marking the item busy.
     */
    public void onDownloadStart() {
        resetStates();
        mDownloading = true;
        if (mListener != null) {
            mListener.onDownloadStart();
        }
    }

    public void onDownloading() {
        mDownloading = true;
        if (mListener != null) {
            mListener.onDownloading();
        }
    }

    public void onDownloadProgress(long current, long total) {
        mDownloading = true;
        if (mListener != null) {
            mListener.onDownloadProgress(current, total);
        }
        // The argument order here is total first, unlike the listener call above.
        PluginStatusChangeSync.notifyDownloadProgress(total, current);
    }

    public void onDownloadFailed(int errorCode, String msg) {
        mDownloading = false;
        // After a cancel the failure is swallowed, and neither the listener nor the sync hub hears
        // of it.
        if (isCanceled()) {
            return;
        }
        PluginStatusChangeSync.notifyDownloadFail();
        if (mListener != null) {
            mListener.onDownloadFailed(errorCode, msg);
            mListener.onDownloadComplete(false);
        }
    }

    public void onDownloadSuccess() {
        // A download that completes after a cancel is marked successful but not downloading, and
        // nobody is notified.
        if (isCanceled()) {
            mDownloading = false;
            mDownloadSuccess = true;
            return;
        }
        // Downloading stays true because install follows; onInstallSuccess or onInstallFailed
        // clears it.
        mDownloading = true;
        mDownloadSuccess = true;
        if (mListener != null) {
            mListener.onDownloadSuccess();
        }
        PluginStatusChangeSync.notifyDownloadSuccess();
    }

    /**
     * No update counts as a failed completion, both for the listener and for the sync
     * notification.
     */
    public void onDownloadNoUpdate() {
        mDownloading = false;
        mDownloadSuccess = false;
        if (mListener != null) {
            mListener.onDownloadNoUpdate();
            mListener.onDownloadComplete(false);
        }
        PluginStatusChangeSync.notifyDownloadFail();
    }

    public void onInstallSuccess(PluginInfo pluginInfo) {
        mDownloading = false;
        mInstallFailed = false;
        if (mListener != null) {
            mListener.onInstallSuccess(pluginInfo);
            mListener.onDownloadComplete(true);
        }
        // Success is sent to the sync hub again here, after the one from onDownloadSuccess.
        PluginStatusChangeSync.notifyDownloadSuccess();
    }

    public void onInstallFailed() {
        mDownloading = false;
        mInstallFailed = true;
        if (mListener != null) {
            mListener.onInstallError();
            mListener.onDownloadComplete(false);
        }
        PluginStatusChangeSync.notifyDownloadFail();
    }

    /**
     * Also clears mCanceled, so the item can be downloaded again, and it tells no listener.
     */
    public void onDownloadCanceled() {
        resetStates();
    }


}
