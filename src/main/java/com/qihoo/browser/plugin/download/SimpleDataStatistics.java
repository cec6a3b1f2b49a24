/*
 * Sends a statistics event naming a downloaded data file and its MD5, then hands the path back.
 * dottingDownloadSuccess does the hashing and sending on the background scheduler and calls the
 * optional callback on the main scheduler.
 */
package com.qihoo.browser.plugin.download;

import android.support.annotation.Nullable;

import com.qihoo.browser.util.DottingUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import launcher.ExecutorSet;
import launcher.CompletionCallback;
import launcher.Single;
import launcher.ServiceLocator;
import launcher.Logger2;
import launcher.Md5;

public class SimpleDataStatistics {
    private static final String TAG = "SDStatistics";

    public interface IDottingCallback {
        void onDottingFinished(String filePath);
    }

    /**
     * Because dotDataDownloadSuccess swallows its own exceptions, the callback normally still
     * receives filePath when hashing or sending fails.
     */
    public void dottingDownloadSuccess(final String filePath,
                                       @Nullable final IDottingCallback callback) {
        ExecutorSet executorSet = ServiceLocator.getService(ExecutorSet.class);
        Single.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                dotDataDownloadSuccess(filePath);
                return filePath;
            }
        }).subscribeOn(executorSet.getBackgroundScheduler())
                .observeOn(executorSet.getMainScheduler())
                .subscribe(new CompletionCallback<String>() {
                    @Override
                    protected void onComplete(String result, Throwable error) {
                        if (callback != null) {
                            callback.onDottingFinished(result);
                        }
                    }
                });
    }

    private void dotDataDownloadSuccess(final String filePath) {
        // Any failure only loses the event; it never stops the callback that follows.
        try {
            File file = new File(filePath);
            String fileName = file.getName();
            String fileMd5 = Md5.fileMd5Lowercase(file);
            Logger2.infoFormat(TAG, "dDDS", file.getName());
            Map<String, String> map = new HashMap<>(1);
            // The single entry has the form "name|md5", for example "data.bin|" followed by the
            // lowercase hex hash.
            map.put("r", fileName + "|" + fileMd5);
            DottingUtil.onEvent("V5_DATA_DL_SUC", map);
        } catch (Exception ignored) {
        }
    }
}
