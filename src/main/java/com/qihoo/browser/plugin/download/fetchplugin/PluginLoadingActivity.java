/*
 * Shows a non-cancelable loading dialog while a plugin downloads, updates its percentage from
 * download callbacks, and closes the activity once the dialog is dismissed. startLoadingActivity
 * launches it from the application context. onCreate builds and shows the dialog and then
 * registers with PluginStatusChangeSync, and onDestroy unregisters. On success or failure a final
 * message is shown and the dialog is dismissed after a delay. The dismiss listener then releases
 * the dialog, clears mDialog and finishes the activity.
 */
package com.qihoo.browser.plugin.download.fetchplugin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.qihoo.browser.activity.BaseActivity;
import com.qihoo.browser.launcher.LauncherApplication;
import com.qihoo.common.ui.widget.LoadingDialog;

public class PluginLoadingActivity extends BaseActivity implements PluginStatusChangeInterface {
    /**
     * One per activity, shared by the delayed dismiss runnables and the dismiss listener. The
     * listener sets it back to null.
     */
    LoadingDialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityType = Activity_Alpha;
        mDialog = new LoadingDialog.LoadingDialogBuilder(this)
                .setMessage("加载中：0%")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .build();
        mDialog.show();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(mDialog != null){
                    mDialog.release();
                    mDialog = null;
                }
                // Finishes whether or not mDialog was still set, so any dismissal closes the
                // activity.
                PluginLoadingActivity.this.finish();
            }
        });
        // Registered only after the dialog exists; it stays registered until onDestroy, after the
        // dismiss listener has set mDialog to null.
        PluginStatusChangeSync.register(this);
    }
    public static void startLoadingActivity() {
        Intent i = new Intent(LauncherApplication.getInstance(),PluginLoadingActivity.class);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK;
        // without it startActivity throws.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LauncherApplication.getInstance().startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PluginStatusChangeSync.unregister(this);
    }

    @Override
    public void onDownloadStart() {

    }

    @Override
    public void onDownloading() {

    }

    @Override
    public void onDownloadProgress(long total, long current) {
        if (mDialog != null) {
            // Multiplying by 100.0f first keeps float precision, e.g. current 512 of total 2048
            // gives 25%; with total 0 the division gives Infinity or NaN, which the int cast turns
            // into Integer.MAX_VALUE or 0.
            mDialog.setLoadingText("加载中："+(int) ((current * 100.0f) / total) + "%");
        }
    }

    @Override
    public void onDownloadSuccess() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.setLoadingText("加载完成：100%");
            // Waits 400 ms so the final text is visible; the runnable rechecks mDialog because the
            // dismiss listener may have nulled it meanwhile.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mDialog !=null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            },400);
        }
    }

    @Override
    public void onDownloadFail() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.setLoadingText("加载失败");
            // Failure text stays up longer, 1500 ms, before the same guarded dismiss.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mDialog !=null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            },1500);
        }
    }

}
