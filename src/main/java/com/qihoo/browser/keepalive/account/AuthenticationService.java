/*
 * Bound service that gives the account framework the binder of an Authenticator built in onCreate,
 * and returns no binder if that object was never made.
 */
package com.qihoo.browser.keepalive.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import launcher.Logger2;

/**
 * 鉴权服务
 *
 */

public class AuthenticationService extends Service {

	/**
	 * 鉴权类
	 */
	private Authenticator authenticator = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Logger2.debug("keepalive","AuthenticationService onCreate ");
		// Android runs onCreate before any onBind, so onBind normally finds this object already
		// set.
		authenticator = new Authenticator(this);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		Logger2.debug("keepalive","AuthenticationService onBind");
		if (authenticator == null) {
			return null;
		}

		return authenticator.getIBinder();
	}
}
