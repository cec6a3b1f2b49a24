/*
 * Sync adapter that the system's sync framework reaches through SyncService, which builds one
 * shared instance and returns its binder. Each sync request runs onPerformSync on the adapter's
 * own worker thread, and that method does nothing.
 */
package com.qihoo.browser.keepalive.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

/**
 * AccountSyncAdapter
 */
public class AccountSyncAdapter extends AbstractThreadedSyncAdapter {

	private final Context context;

	private final AccountManager accountManager;

	public AccountSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		this.context = context;

		this.accountManager = AccountManager.get(context);
	}

	/**
	 * The body is empty, so every sync ends at once with an untouched SyncResult.
	 */
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

	}
}
