/*
 * Callbacks for each stage of a plugin download, which PluginStatusChangeSync delivers to every
 * registered listener.
 */
package com.qihoo.browser.plugin.download.fetchplugin;

/**
 * 插件状态更改回调
 */
public interface PluginStatusChangeInterface {
    void onDownloadStart();
    void onDownloading();
    void onDownloadProgress(long total, long current);
    void onDownloadSuccess();
    void onDownloadFail();
}
