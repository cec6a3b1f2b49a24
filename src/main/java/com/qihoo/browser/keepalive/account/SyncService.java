/*
 * Bound service for the sync framework. Creating it starts KeepAliveManager for this process, then
 * lazily builds the single static AccountSyncAdapter. onBind returns that adapter's binder.
 */
package com.qihoo.browser.keepalive.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.qihoo.browser.keepalive.KeepAliveManager;

import launcher.Logger2;

/**
 * 同步服务
 * It instantiates the syncadapter and returns its IBinder.
 *
 *
 */

public class SyncService extends Service {

	/**
	 * Guards the one-time creation of the static adapter, so service instances created
	 * concurrently share one adapter.
	 */
	private static final Object lock = new Object();

	/**
	 * account sync adapter
	 */
	private static AccountSyncAdapter syncAdapter = null;

	@Override
	public void onCreate() {
		super.onCreate();

		Logger2.debug("keepalive","onCreate SyncService");
		//开启本进程进程守护
		startKeepAlive();

		// 开启账户同步的adapter
		synchronized (lock) {
			if (syncAdapter == null) {
				// Passes the application context because the adapter lives in a static field and
				// outlives this service instance.
				syncAdapter = new AccountSyncAdapter(getApplicationContext(), true);
			}
		}
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		Logger2.debug("keepalive","onBind SyncService");
		// onCreate normally sets the adapter first; this check returns no binder otherwise.
		if (syncAdapter == null) { return null;}

		return syncAdapter.getSyncAdapterBinder();
	}

	// 开启进程守护
	private void startKeepAlive() {
		KeepAliveManager.start(this, 0);
	}
}
