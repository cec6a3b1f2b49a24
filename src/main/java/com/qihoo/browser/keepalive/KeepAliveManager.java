/*
 * Turns the keep-alive machinery on or off to match a preference each time start or a heartbeat
 * calls refresh. The account, its periodic sync and the scheduled job all use one Account built
 * from string resources. If those strings change, every call points at a different account.
 */
package com.qihoo.browser.keepalive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.qh.mse.R;
import com.qihoo.browser.plugin.AppContextHolder;
import com.qihoo.browser.keepalive.scheduler.SchedulerHelper;

import launcher.Logger2;

/**
 * Keeps the process coming back: a keep-alive account whose sync adapter (SyncService) the system
 * binds periodically for the SyncProvider authority, and the WorkerService job that sends the
 * heartbeat. Setting "pref_keep_alive" to "false" or "0" turns both off.
 */
public class KeepAliveManager {
    public static final String AUTHORITY = "com.qh.mse.account.syncprovider";
    /**
     * One hour. addPeriodicSync takes its period in seconds, so the value is 3600.
     */
    private static final long SYNC_PERIOD_SECONDS = 60 * 60;

    private static final KeepAliveManager instance = new KeepAliveManager();

    /**
     * Holds only the application context, never an Activity. Volatile because start may run on any
     * thread.
     */
    private volatile Context context;

    public static KeepAliveManager getInstance() {
        return instance;
    }

    public static void start(Context context, int from) {
        Logger2.debug("keepalive", "KeepAliveManager start from " + from);
        // A null context keeps the earlier one. If no context was ever given, refresh falls back
        // to AppContextHolder.appContext.
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        instance.refresh();
    }

    public static void onHeartbeat(Context context) {
        Logger2.debug("keepalive", "KeepAliveManager heartbeat");
        // Passes 0 as the origin, so heartbeat starts are logged as "from 0".
        start(context, 0);
    }

    public void refresh() {
        Context ctx = context != null ? context : AppContextHolder.appContext;
        if (ctx == null) {
            return;
        }
        try {
            Account account = new Account(ctx.getString(R.string.app_name), ctx.getString(R.string.keepalive_account_type));
            if (isEnabled(ctx)) {
                // Returns false when the account already exists, so repeated refreshes add nothing
                // new.
                AccountManager.get(ctx).addAccountExplicitly(account, null, null);
                ContentResolver.setIsSyncable(account, AUTHORITY, 1);
                ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
                ContentResolver.addPeriodicSync(account, AUTHORITY, Bundle.EMPTY, SYNC_PERIOD_SECONDS);
                SchedulerHelper.schedule(ctx, SchedulerHelper.JOB_ID);
            } else {
                // Turning off stops the sync and the job but leaves the account in place.
                ContentResolver.setSyncAutomatically(account, AUTHORITY, false);
                ContentResolver.removePeriodicSync(account, AUTHORITY, Bundle.EMPTY);
                SchedulerHelper.cancel(ctx, SchedulerHelper.JOB_ID);
            }
        } catch (Throwable e) {
            Logger2.error("keepalive", "KeepAliveManager refresh: " + e);
        }
    }

    private static boolean isEnabled(Context ctx) {
        String pref = PreferenceManager.getDefaultSharedPreferences(ctx).getString("pref_keep_alive", null);
        // An unset preference counts as enabled. "FALSE" and "0" turn it off, but "no" or "off" do
        // not.
        return !"false".equalsIgnoreCase(pref) && !"0".equals(pref);
    }
}
