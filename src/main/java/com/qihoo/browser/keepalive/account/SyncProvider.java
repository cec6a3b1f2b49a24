/*
 * Content provider that logs its calls and starts KeepAliveManager on a query whose URI has a
 * non-empty path. Inserts only log the URI match code. The other operations return null or zero
 * and store nothing.
 */
package com.qihoo.browser.keepalive.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.qihoo.browser.keepalive.KeepAliveManager;

import launcher.Logger2;

/**
 * content provider
 */

public class SyncProvider extends ContentProvider {

	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	private static final int MATCH_CODE = 1;

	static {
		uriMatcher.addURI("com.qh.mse.account.syncprovider", "startapp", MATCH_CODE);
	}

	@Override
	public boolean onCreate() {
		Logger2.debug("keepalive","onCreate SyncProvider");
		return false;
	}

	@Nullable
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Logger2.debug("keepalive","query SyncProvider");
		// Only an empty or null path returns early. The matcher is not consulted here, so any
		// non-empty path, not just /startapp, starts keep-alive.
		if (TextUtils.isEmpty(uri.getPath())) {
			return null;
		}
		KeepAliveManager.start(getContext(), 0);
		return null;
	}

	/**
	 * 其他进程在使用 ContentProvider 时
	 * 如果 URI 对应的 ContentProvider 尚未启动，则会启动该 ContentProvider
	 *
	 */

	@Nullable
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		try {
			// The match code is only logged; it never changes the result, which is always null.
			int matchCode = uriMatcher.match(uri);

			Logger2.debug("keepalive","insert uri = " + uri + " " + values + "  match_code=" + matchCode);

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}


	@Nullable
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
