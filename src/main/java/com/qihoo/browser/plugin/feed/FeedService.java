/*
 * Bound service that hands out the feed plugin's binder. onCreate fetches it through
 * FeedPluginProxy only when AppPrefs reports isRootSdkOpenCloud as true; otherwise feedBinder
 * stays null.
 */
package com.qihoo.browser.plugin.feed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import launcher.AppPrefs;
import launcher.Logger2;

public class FeedService extends Service {

    private IBinder feedBinder = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.debug("FeedService", "#FeedService onCreate " + android.os.Process.myPid());
        if(!AppPrefs.getInstance().isRootSdkOpenCloud()) {
            return;
        }
        feedBinder = FeedPluginProxy.getInstance(this).getBinder();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger2.debug("FeedService", "#FeedService onBind, mFeedBinder="+feedBinder);
        // When this is null, a binding client does not get onServiceConnected.
        return feedBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.debug("FeedService", "#FeedService onDestroy");
    }

}
