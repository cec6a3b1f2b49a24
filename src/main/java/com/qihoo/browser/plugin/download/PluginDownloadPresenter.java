/*
 * Drives the screen that downloads a plugin and then opens it: it finds the plugin's download
 * item, passes that item's download events to the attached view, and after a successful download
 * preloads the plugin before reporting the result. init must run first and return true, because it
 * fills the download item, title, icon and error-retry text that the getters and startDownload
 * read. init accepts two kinds of intent: one carrying file info, which opens a document by MIME
 * type, or one carrying the original plugin intent. cancelDownload, startDownload and the
 * completion handler share the mCanceled flag, so a completion that arrives after a cancel is not
 * reported.
 */
package com.qihoo.browser.plugin.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.qh.mse.R;
import com.qihoo.browser.plugin.PluginManager;
import com.qihoo.browser.plugin.PluginRegistry;
import com.qihoo.browser.plugin.loading.LoadingFileInfo;
import com.qihoo.browser.util.IntentExtras;
import com.qihoo360.replugin.RePlugin;

import java.util.concurrent.Callable;

import launcher.ExecutorSet;
import launcher.SingleObserver;
import launcher.PluginDelegate;
import launcher.ServiceLocator;
import launcher.Single;
import launcher.BasePresenter;
import launcher.OfficeMimeTypes;
import launcher.NetworkUtils;

class PluginDownloadPresenter extends BasePresenter<PluginDownloadContract.View> implements PluginDownloadContract.Presenter {
    private final Context mContext;
    private final ExecutorSet mAppTaskRunners;

    /**
     * Intent the plugin is to be started with; set only when init is given no file info, and
     * passed to the view on successful completion.
     */
    private Intent mOriginIntent;

    /**
     * Optional extras that can carry a failed URL and override the plugin's icon and title.
     */
    private Bundle mExtra;

    private String mPluginTitle = "";
    private String mPluginPackageName;

    /**
     * Non-null only in document mode; the document getters, the preload choice and the completion
     * result all branch on it.
     */
    private LoadingFileInfo mFileInfo = null;
    private PluginDownloadItem mDownloadItem;
    private int mPluginIcon = R.drawable.default_plugin_icon;
    /**
     * Both strings stay empty when there is no extras bundle; with extras, the URL is whatever
     * "failed_url" holds, and the description is only fetched when that URL is non-empty.
     */
    private String mLoadErrorAndTryWebDescription = "";
    private String mLoadErrorAndOpenUrl = "";

    private boolean mCanceled = false;

    public PluginDownloadPresenter(Context context) {
        mContext = context;
        mAppTaskRunners = ServiceLocator.getService(ExecutorSet.class);
    }

    /**
     * Returns false, so the caller should not go on, when neither mode produces a download item;
     * on success it also registers a listener on that item.
     */
    @Override
    public boolean init(Intent intent) {
        LoadingFileInfo info = LoadingFileInfo.fromIntent(intent);
        if (info != null) {
            mFileInfo = info;
            // Document mode looks up the plugin by the file's MIME type; an unknown type leaves
            // mDownloadItem null and init fails.
            PluginDelegate delegate = PluginRegistry.getPlugin(info.getMimeType());
            if (delegate != null) {
                mDownloadItem = delegate.getDownloadItem();
            }
            if (mDownloadItem == null) {
                return false;
            }
        } else {
            // Plugin mode needs the original intent; without it there is nothing to launch.
            mOriginIntent = (Intent) IntentExtras.getParcelable(intent, "originIntent");
            mExtra = intent.getBundleExtra("extraParam");

            if (mOriginIntent == null) {
                return false;
            }

            // Assumes the original intent names an explicit component, since the package name is
            // read from it.
            mPluginPackageName = mOriginIntent.getComponent().getPackageName();
            // A plugin unknown to PluginManager falls back to the item V5PluginDownloadMng builds
            // from the intent.
            mDownloadItem = PluginManager.getPluginItem(mPluginPackageName);
            if (mDownloadItem == null) {
                mDownloadItem = V5PluginDownloadMng.get(mOriginIntent);
            }
        }

        // This second check covers the plugin-mode path; the document path already returned when
        // the item was null.
        if (mDownloadItem == null) {
            return false;
        }

        // A null title becomes "" so the getter never hands the view null.
        mPluginTitle = mDownloadItem.getPluginTitle();
        if (mPluginTitle == null) {
            mPluginTitle = "";
        }
        mPluginIcon = mDownloadItem.getPluginIcon();

        if (mExtra != null) {
            mLoadErrorAndOpenUrl = mExtra.getString("failed_url");
            if (!TextUtils.isEmpty(mLoadErrorAndOpenUrl)) {
                mLoadErrorAndTryWebDescription = mDownloadItem.getLoadErrorAndTryWebDescription();
            }
            // The -1 default means only a positive resource id in the extras replaces the item's
            // icon.
            int pIcon = mExtra.getInt("plugin_new_icon", -1);
            if (pIcon > 0) {
                mPluginIcon = pIcon;
            }
            String pTitle = mExtra.getString("plugin_new_title", "");
            if (!TextUtils.isEmpty(pTitle)) {
                mPluginTitle = pTitle;
            }
        }

        // Every callback checks isViewAttached because the download keeps running while the view
        // may have gone away.
        mDownloadItem.setListener(new EmptyPluginDownloadItemListener() {
            @Override
            public void onDownloadStart() {
                if (isViewAttached()) {
                    getView().onDownloadStart();
                }
            }

            // An ongoing download is shown to the view the same way as a fresh start.
            @Override
            public void onDownloading() {
                if (isViewAttached()) {
                    getView().onDownloadStart();
                }
            }

            @Override
            public void onDownloadProgress(long curLen, long totalLen) {
                if (isViewAttached()) {
                    getView().onProgress(curLen, totalLen);
                }
            }

            // Success is shown as a full bar (100 of 100); the final result comes later through
            // onDownloadComplete.
            @Override
            public void onDownloadSuccess() {
                if (isViewAttached()) {
                    getView().onProgress(100L, 100L);
                }
            }

            @Override
            public void onDownloadComplete(boolean success) {
                onDownloadCompleteImpl(success);
            }
        });

        return true;
    }

    /**
     * Null in document mode.
     */
    public Intent getIntent() {
        return mOriginIntent;
    }

    @Override
    public String getPluginTitle() {
        return mPluginTitle;
    }

    @Override
    public int getPluginIcon() {
        return mPluginIcon;
    }

    @Override
    public String getLoadErrorAndTryWebDescription() {
        return mLoadErrorAndTryWebDescription;
    }

    @Override
    public String getLoadErrorAndOpenUrl() {
        return mLoadErrorAndOpenUrl;
    }

    /**
     * Falls back to "untitle" outside document mode.
     */
    @Override
    public String getDocName() {
        if (mFileInfo != null) {
            return mFileInfo.getName();
        } else {
            return "untitle";
        }
    }

    @Override
    public Uri getDocPath() {
        if (mFileInfo != null) {
            return mFileInfo.getUri();
        } else {
            return null;
        }
    }

    @Override
    public String getMimeType() {
        if (mFileInfo != null) {
            return mFileInfo.getMimeType();
        } else {
            return null;
        }
    }

    /**
     * True exactly when init took the document path.
     */
    @Override
    public boolean isOpenMimeTypeFile() {
        return mFileInfo != null;
    }

    /**
     * With isUser false the download counts as automatic: with no network the view gets a
     * no-network warning, and on a non-Wi-Fi connection it gets a network warning, for example on
     * mobile data with a view attached, and no download starts. With no view, both checks are
     * skipped and the download starts.
     */
    @Override
    public void startDownload(boolean isUser) {
        if (!hasNetwork() && getView() != null) {
            getView().onWarningNoNetwork();
            return;
        }
        if (!isUser && !isWifi() && getView() != null) {
            getView().onWarningNetwork();
            return;
        }

        // Clears any earlier cancel so this download's completion is reported.
        mCanceled = false;
        PluginDownloadMng.getInstance().downloadPlugin(mDownloadItem, true);
    }

    private boolean hasNetwork() {
        return NetworkUtils.isNetworkAvailable(mContext);
    }

    private boolean isWifi() {
        return NetworkUtils.isWifiConnected(mContext);
    }

    @Override
    public boolean cancelDownload() {
        // The flag is set before cancel() so a completion that arrives during or after cancelling
        // is dropped; startDownload clears it again.
        mCanceled = true;
        // The flag is set even if cancel() returns false.
        return mDownloadItem.cancel();
    }

    /**
     * Drops the result when the view is detached or the download was cancelled, and reports
     * failure at once. On success it preloads the plugin on the serial scheduler, then reports on
     * the main scheduler.
     */
    private void onDownloadCompleteImpl(final boolean success) {
        if (!isViewAttached()) {
            return;
        }
        if (mCanceled) {
            return;
        }
        if (!success) {
            getView().onComplete(false, null);
            return;
        }

        Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // In document mode, PDF and Office MIME types preload their fixed plugin packages;
                // any other type counts as ready without a preload.
                if (mFileInfo != null) {
                    String mimeType = mFileInfo.getMimeType();
                    if ("application/pdf".equals(mimeType)) {
                        return RePlugin.preload("com.qh.mse.pdf");
                    } else if (OfficeMimeTypes.isOfficeMimeType(mimeType)) {
                        return RePlugin.preload("com.qh.mse.office");
                    } else {
                        return true;
                    }
                }
                // Only reached in plugin mode, where mPluginPackageName was set from the original
                // intent.
                return RePlugin.preload(mPluginPackageName);
            }
        }).subscribeOn(mAppTaskRunners.getSerialScheduler())
                .observeOn(mAppTaskRunners.getMainScheduler())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        if (!isViewAttached()) {
                            return;
                        }
                        // In plugin mode success is reported only when an original intent exists,
                        // and that intent is passed so the view can start it.
                        if (result) {
                            if (mFileInfo != null) {
                                getView().onComplete(true, null);
                            } else {
                                getView().onComplete(mOriginIntent != null, mOriginIntent);
                            }
                        } else {
                            getView().onComplete(false, null);
                        }
                    }

                    // A preload that throws is reported to the view as a failed completion.
                    @Override
                    public void onError(Throwable error) {
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().onComplete(false, null);
                    }
                });
    }

    /**
     * Uses the document file info, so this launch path belongs to document mode.
     */
    @Override
    public boolean startPluginActivity(Activity activity) {
        return PluginRegistry.launchPluginFromLoading(activity, mFileInfo);
    }
}
