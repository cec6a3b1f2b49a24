/*
 * Pairs a presenter set up from the launching intent with a view that only receives events. What
 * the screen displays comes from the presenter's getters, such as the title, the icon and the
 * document details.
 */
package com.qihoo.browser.plugin.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import launcher.MvpPresenter;
import launcher.MvpView;

/**
 * Contract between the plugin download screen and its presenter. The presenter reports progress
 * and results through the View callbacks.
 */
class PluginDownloadContract {
    interface Presenter extends MvpPresenter<View> {

        boolean init(Intent intent);

        /**
         * The activity passes true after the user accepts the non-Wi-Fi warning.
         */
        void startDownload(boolean force);

        String getLoadErrorAndTryWebDescription();

        String getLoadErrorAndOpenUrl();

        boolean cancelDownload();

        boolean startPluginActivity(Activity activity);

        boolean isOpenMimeTypeFile();

        String getDocName();

        Uri getDocPath();

        String getMimeType();

        int getPluginIcon();

        String getPluginTitle();
    }

    interface View extends MvpView {

        void onDownloadStart();

        /**
         * Current size comes first, then total, unlike ISinglePluginDownloaderListener, which
         * passes total first.
         */
        void onProgress(long currentSize, long totalSize);

        /**
         * On success outside MIME-type mode, the activity starts this intent through RePlugin.
         */
        void onComplete(boolean success, Intent intent);

        void onWarningNetwork();

        void onWarningNoNetwork();
    }
}
