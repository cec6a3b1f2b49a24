/*
 * Hosts the wait screen shown while a plugin is downloaded and installed, and acts as the view
 * half of a presenter pair. onCreate builds the presenter and lets it read the launching intent.
 * The first onResume starts the download, and the presenter then reports back through
 * onDownloadStart, onProgress, onComplete and the two network warnings. On success the screen
 * launches the plugin and finishes. On failure it swaps the progress layout for a lazily inflated
 * error page with reload, close and try-in-web actions. In mime-type-file mode it also shows share
 * and open-with bars and finishes on either of two broadcast actions.
 */
package com.qihoo.browser.plugin.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qh.mse.R;
import com.qihoo.browser.activity.BaseActivity;
import com.qihoo.browser.plugin.loading.LoadingAnimView;
import com.qihoo.browser.util.IntentExtras;
import com.qihoo360.replugin.RePlugin;

import java.util.ArrayList;
import java.util.List;

import launcher.AppPrefs;
import launcher.CustomDialog;
import launcher.DensityUtil;
import launcher.Logger2;
import launcher.ThemeConfig;

public class PluginDownloadActivity extends BaseActivity implements View.OnClickListener,
        PluginDownloadContract.View {
    PluginDownloadContract.Presenter mPresenter;
    private View mBottomBar;

    public static final String EXTRA_KEY_EXTRA = "extraParam";
    public static final String EXTRA_KEY_ORIGIN_INTENT = "originIntent";

    /**
     * Guards onResume so the download starts once per activity instance, not on every return to
     * the foreground.
     */
    private boolean mFirstResume = true;
    /**
     * Non-null only in mime-type-file mode, which is how onDestroy knows whether to unregister it.
     */
    BroadcastReceiver mBroadcastReceiver = null;
    public static final String ACTION_FINISH = "action_finish";


    private LoadingAnimView mLoadingAnimView;
    private TextView mProgressTV;
    private TextView mFailTV;
    private TextView mTryWebView;

    private View mProgressLayout;
    private View mErrorLayout;

    /**
     * True between onDownloadStart and onComplete. onProgress uses it to switch to the loading
     * view if the start callback was missed.
     */
    private boolean mDownloading;
    private ImageView mLoadFailedImg;
    private TextView mReloadText;
    private TextView mFinishText;
    private TextView mTitlePdfText;
    private ImageView mShare;
    private ImageView mMore;
    private String mPluginTitleStr;
    private FrameLayout mRootLayout;
    private View mTopBar;
    /**
     * Becomes true once the user accepts the non-Wi-Fi warning, so later reload taps pass the same
     * choice to startDownload.
     */
    private boolean mForceDownload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new PluginDownloadPresenter(getApplicationContext());
        mPresenter.attachView(this);
        // If the presenter rejects the intent, the activity finishes before any view is inflated.
        // Android then skips onResume, so the view fields that initLayout would fill are not used
        // there.
        if (!mPresenter.init(getIntent())) {
            finish();
            return;
        }
        initLayout();
    }

    private void initLayout() {
        setContentView(R.layout.plugin_downloading);
        // Forces the window to fill the screen regardless of the size the theme gives it.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mProgressLayout = findViewById(R.id.plugin_loading_layout);
        mProgressTV = findViewById(R.id.loading_text);
        mLoadingAnimView = findViewById(R.id.loading_anim_view);
        mLoadingAnimView.setCircleRadius(DensityUtil.dp2px(this, 10f));
        mLoadingAnimView.setDuration(500);
        mLoadingAnimView.setCircleScaleDelta(0.3f);
        mLoadingAnimView.startLoading(0);
        mRootLayout = findViewById(R.id.plugin_root_layout);
        mBottomBar = findViewById(R.id.bottom_bar);
        mTopBar = findViewById(R.id.top_bar);

        // Only the mime-type-file path shows the bars and title and listens for the finish
        // broadcasts. Otherwise mTitlePdfText stays null, which onThemeModeChanged checks.
        if (mPresenter.isOpenMimeTypeFile()) {
            mTopBar.setVisibility(View.VISIBLE);
            mBottomBar.setVisibility(View.VISIBLE);
            mTitlePdfText = findViewById(R.id.plugin_pdf_title);
            mTitlePdfText.setText(mPresenter.getDocName());
            findViewById(R.id.title_back).setOnClickListener(this);
            registerReceiver();
        }
        // Share and more get listeners in both modes. Their handlers return early when the
        // presenter has no document URI or mime type.
        mShare = findViewById(R.id.plugin_share);
        mMore = findViewById(R.id.plugin_more);
        mShare.setOnClickListener(this);
        mMore.setOnClickListener(this);
    }

    @Override
    protected void onThemeModeChanged(ThemeConfig config) {
        super.onThemeModeChanged(config);
        boolean nightMode = config.nightMode;

        mProgressTV.setTextColor(getResources().getColor(nightMode ? R.color.g4_n : R.color.g4_d));
        if (mTitlePdfText != null) {
            mTitlePdfText.setTextColor(getResources().getColor(nightMode ? R.color.g6_n : R.color.g6_d));
        }
        mBottomBar.setBackgroundColor(getResources().getColor(nightMode ? R.color.color_2a2a2a : R.color.color_ffffff));
    }

    private void registerReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Either action closes the screen. The first also carries a result flag that is
                // only logged, so a failed plugin start still finishes this activity.
                if (TextUtils.equals(action, "PluginStartHelper.startPluginActivity.finish")) {
                    boolean result = IntentExtras.getBooleanExtra(intent, "PluginStartHelper.startPluginActivity.finishResult", false);
                    Logger2.infoFormat("PLA", "start plugin activity:%b", result);
                    finish();
                } else if (TextUtils.equals(action, ACTION_FINISH)) {
                    finish();
                }
            }
        };

        IntentFilter filter = new IntentFilter("PluginStartHelper.startPluginActivity.finish");
        filter.addAction(ACTION_FINISH);
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFirstResume) {
            mFirstResume = false;
            mPluginTitleStr = mPresenter.getPluginTitle();
            mProgressTV.setText(getString(R.string.plugin_downloading, mPluginTitleStr));
            // Passes mForceDownload, which is still false at this point. A forced download is
            // requested only after the user accepts the network warning dialog.
            mPresenter.startDownload(mForceDownload);
        }
    }

    /**
     * Reads mTryWebView, which exists only after initErrorLayout, so showErrorPage calls this
     * after the lazy inflation. INVISIBLE rather than GONE keeps the link's space in the error
     * layout.
     */
    private void updateTryWebView() {
        String description = mPresenter.getLoadErrorAndTryWebDescription();
        if (TextUtils.isEmpty(description)) {
            mTryWebView.setVisibility(View.INVISIBLE);
        } else {
            mTryWebView.setVisibility(View.VISIBLE);
            mTryWebView.setText(description);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.error_reload_button) {
            // Retry reuses mForceDownload, carrying over the user's answer to the non-Wi-Fi
            // warning.
            mPresenter.startDownload(mForceDownload);

        } else if (v.getId() == R.id.try_in_web_view) {
            String url = mPresenter.getLoadErrorAndOpenUrl();
            if (!TextUtils.isEmpty(url)) {
                Intent tryInBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The view intent is pinned to this app's own package and asks for a new tab, so
                // the fallback URL opens in this browser rather than in another app.
                tryInBrowserIntent.setPackage(getPackageName());
                tryInBrowserIntent.putExtra("com.android.browser.application_id", getPackageName());
                tryInBrowserIntent.putExtra("create_new_tab", true);
                PluginDownloadActivity.this.startActivity(tryInBrowserIntent);
            }
        } else if (v.getId() == R.id.error_finish || v.getId() == R.id.title_back) {
            finish();
        } else if (v == mShare) {
            Uri uri = mPresenter.getDocPath();
            String type = mPresenter.getMimeType();
            if (uri == null || type == null) {
                return;
            }
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
            intentShareFile.setType(type);
            intentShareFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String strTitle = getString(R.string.share);
            try {
                startActivity(Intent.createChooser(intentShareFile, strTitle));
            } catch (Exception e) {
                Toast.makeText(this, R.string.share_file_error, Toast.LENGTH_SHORT).show();
            }
        } else if (v == mMore) {
            onMore();
        }
    }

    /**
     * Offers every other app that can view the document. Each matching activity outside this
     * package gets its own copy of the intent; the first copy becomes the chooser target and the
     * rest go in EXTRA_INITIAL_INTENTS. For example, with handlers this app, B and C, the list is
     * [B, C], so B is the target and C an extra entry. When no other app matches, remove(0) throws
     * and the catch shows the open-error toast.
     */
    private void onMore() {

        try {
            Uri uri = mPresenter.getDocPath();
            String type = mPresenter.getMimeType();
            if (uri == null || type == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            // A null type has already returned above, so the wildcard only replaces an empty
            // string.
            intent.setDataAndType(uri, TextUtils.isEmpty(type) ? "*/*" : type);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("filemanager", true);
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
            String packageName = getPackageName();
            if (packageName != null) {
                for (ResolveInfo info : resInfo) {
                    if (TextUtils.equals(packageName, info.activityInfo.packageName)) {
                        //跳过自己
                        continue;
                    }
                    Intent targetedShare = new Intent(intent);
                    targetedShare.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targetedShare);
                }
            }

            String strTitle = getString(R.string.more_open_dialog_title);
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), strTitle);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            startActivity(chooserIntent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.open_file_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflated on the first failure and added on top of the root layout. The day or night colors
     * are read from AppPrefs here, once, and onThemeModeChanged does not switch them.
     */
    private void initErrorLayout() {
        mErrorLayout = LayoutInflater.from(this).inflate(R.layout.plugin_downloading_failed, null);
        mRootLayout.addView(mErrorLayout);
        mFailTV = mErrorLayout.findViewById(R.id.load_failed);
        mTryWebView = mErrorLayout.findViewById(R.id.try_in_web_view);
        mTryWebView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mReloadText = mErrorLayout.findViewById(R.id.error_reload_button);
        mFinishText = mErrorLayout.findViewById(R.id.error_finish);
        mLoadFailedImg = mErrorLayout.findViewById(R.id.load_failed_icon);
        if (AppPrefs.getInstance().isNightMode()) {
            mTryWebView.setTextColor(getResources().getColor(R.color.g14_n));
            mFailTV.setTextColor(getResources().getColor(R.color.g4_n));
            mFinishText.setTextColor(getResources().getColor(R.color.g14_n));
            mFinishText.setBackgroundResource(R.drawable.grey_bg_4radius_n);
            mReloadText.setTextColor(getResources().getColor(R.color.g6_n));
            mReloadText.setBackgroundResource(R.drawable.blue_bg_4radius_n);
            mLoadFailedImg.setImageResource(R.drawable.search_web_error_night);

        } else {
            mTryWebView.setTextColor(getResources().getColor(R.color.g14_d));
            mFailTV.setTextColor(getResources().getColor(R.color.g4_d));
            mFinishText.setTextColor(getResources().getColor(R.color.g14_d));
            mFinishText.setBackgroundResource(R.drawable.grey_bg_4radius_d);
            mReloadText.setTextColor(getResources().getColor(R.color.g6_d));
            mReloadText.setBackgroundResource(R.drawable.blue_bg_4radius_d);
            mLoadFailedImg.setImageResource(R.drawable.search_web_error_day);
        }
        // Looked up on the activity rather than on mErrorLayout, so this wires the back button
        // whether or not mime-type-file mode already did.
        findViewById(R.id.title_back).setOnClickListener(this);
        mReloadText.setOnClickListener(this);
        mFinishText.setOnClickListener(this);
        mTryWebView.setOnClickListener(this);
        mFailTV.setText(getString(R.string.plugin_download_fail, mPluginTitleStr));

        orientationErrorPage();
    }

    /**
     * Sizes the error image and the gap below the failure text for the current orientation. It
     * returns at once while the error page does not exist, so onConfigurationChanged may call it
     * at any time. Each call replaces the image's params with new LayoutParams.
     */
    private void orientationErrorPage() {
        if (mErrorLayout == null) {
            return;
        }
        LinearLayout.LayoutParams imgParams;
        LinearLayout.LayoutParams failParams = (LinearLayout.LayoutParams) mFailTV.getLayoutParams();
        // Landscape gets a 94x116 dp image with a 24 dp margin. Any other orientation value,
        // including undefined, gets the portrait 135x165 dp image and a 48 dp margin.
        int ori = this.getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏,图片94dp * 116dp，字距24dp
            imgParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 94f), DensityUtil.dp2px(this, 116f));
            failParams.bottomMargin = DensityUtil.dp2px(this, 24f);
        } else {
            //竖屏,图片135dp * 165dp，字距48dp
            imgParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 135f), DensityUtil.dp2px(this, 165f));
            failParams.bottomMargin = DensityUtil.dp2px(this, 48f);
        }
        mLoadFailedImg.setLayoutParams(imgParams);
        mFailTV.setLayoutParams(failParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only when the activity handles configuration changes itself instead of being
        // recreated, and it reapplies the orientation sizes.
        orientationErrorPage();
    }


    /**
     * Creates the error page on first use and refreshes the try-in-web link from the presenter. It
     * then hides the progress layout and stops its animation.
     */
    public void showErrorPage() {
        if (mErrorLayout == null)
            initErrorLayout();
        mErrorLayout.setVisibility(View.VISIBLE);
        updateTryWebView();
        mProgressLayout.setVisibility(View.GONE);
        mLoadingAnimView.stopLoading();
    }

    /**
     * Reverse of showErrorPage. The error layout may not exist yet, so it is checked for null.
     */
    private void showLoadingView() {
        if (mErrorLayout != null) {
            mErrorLayout.setVisibility(View.GONE);
        }
        mLoadingAnimView.startLoading(0);
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Cancels through the presenter before the default back handling finishes the activity.
        mPresenter.cancelDownload();
        super.onBackPressed();
    }

    @Override
    public void onDownloadStart() {
        mDownloading = true;
        showLoadingView();
    }

    /**
     * The sizes are ignored. The only effect is to switch to the loading view when progress
     * arrives without an earlier onDownloadStart.
     */
    @Override
    public void onProgress(long currentSize, long totalSize) {
        if (!mDownloading) {
            onDownloadStart();
        }
    }

    @Override
    public void onComplete(boolean success, Intent intent) {
        // An exception from launching is printed and shows the error page; the screen does not
        // finish.
        mDownloading = false;
        try {
            if (success) {

                // In mime-type-file mode the presenter starts the plugin and the passed intent is
                // not used. Otherwise that intent is started through RePlugin.
                if (mPresenter.isOpenMimeTypeFile()) {
                    mPresenter.startPluginActivity(this);
                } else {
                    RePlugin.startActivity(this, intent);
                }

                // Finishes only after the launch call has returned without throwing.
                this.finish();
            } else {
                showErrorPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorPage();
        }
    }

    @Override
    public void onWarningNetwork() {
        CustomDialog networkWarningDialog = new CustomDialog(this) {
            @Override
            protected boolean isNightMode() {
                return AppPrefs.getInstance().isNightMode();
            }
        };
        networkWarningDialog.setTitle(R.string.app_name);
        networkWarningDialog.setMessage(getResources().getString(R.string.none_wifi_download_notice), null);
        networkWarningDialog.setPositiveButton(R.string.plugin_download_continue, new int[] {getResources().getColor(R.color.g14_n), getResources().getColor(R.color.g14_d)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                paramDialogInterface.dismiss();
                // Stored so that a later reload also forces the download.
                mForceDownload = true;
                mPresenter.startDownload(true);
            }
        });
        networkWarningDialog.setNegativeButton(R.string.plugin_download_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                paramDialogInterface.dismiss();
                finish();
            }
        });
        // Neither an outside touch nor back dismisses the dialog, so the user must pick continue
        // or cancel, and cancel closes this screen.
        networkWarningDialog.setCanceledOnTouchOutside(false);
        networkWarningDialog.setBackPressDisable(true);
        networkWarningDialog.show();

    }

    @Override
    public void onWarningNoNetwork() {
        // Shows the error page at once, so the reload button is how the user tries again.
        Toast.makeText(this, R.string.network_invalid, Toast.LENGTH_SHORT).show();
        showErrorPage();

    }
}
