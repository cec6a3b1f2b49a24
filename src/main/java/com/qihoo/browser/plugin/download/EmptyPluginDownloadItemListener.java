/*
 * Every body is empty, so calling any event on an instance has no effect, and the events need no
 * particular order.
 */
package com.qihoo.browser.plugin.download;

import com.qihoo360.replugin.model.PluginInfo;

import launcher.PluginDownloadListener;

/**
 * A PluginDownloadListener that ignores every event; subclasses override what they need.
 */
public class EmptyPluginDownloadItemListener implements PluginDownloadListener {
    @Override
    public void onDownloadStart() {
    }

    @Override
    public void onDownloading() {
    }

    @Override
    public void onDownloadSuccess() {
    }

    @Override
    public void onDownloadFailed(int code, String msg) {
    }

    @Override
    public void onDownloadNoUpdate() {
    }

    @Override
    public void onDownloadComplete(boolean result) {
    }

    @Override
    public void onInstallSuccess(PluginInfo info) {
    }

    @Override
    public void onInstallError() {
    }

    /**
     * Takes progress before total, the reverse of
     * ISinglePluginDownloaderListener.onDownloadProgress, which takes total first.
     */
    @Override
    public void onDownloadProgress(long progress, long total) {
    }
}
