/*
 * Receives download and install events, and answers isCanceled, the one member that returns a
 * value.
 */
package com.qihoo.browser.plugin.download;

import com.qihoo360.replugin.model.PluginInfo;

/**
 * Told the stages of one SinglePluginUpdater run.
 */
interface ISinglePluginDownloaderListener {
    /**
     * Total comes before current.
     */
    void onDownloadProgress(long total, long current);

    void onDownloadFailed();

    void onDownloadSuccess(String path);

    void onDownloadNoUpdate();

    boolean isCanceled();

    void onDownloadCanceled();

    void onInstallSuccess(PluginInfo info);

    void onInstallFailed();
}
