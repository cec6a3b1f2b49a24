/*
 * Bound service whose one binder method, getIntent, hands callers an explicit intent for the
 * host's account-add activity carrying login extras. The intent is rebuilt on every call from the
 * context held in AppContextHolder.
 */
package com.qihoo.browser.plugin.wallet;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.qihoo.browser.plugin.AppContextHolder;
import com.qihoo.browser.plugin.wallet.i.IWalletInterface;

public class WtService extends Service {

    private final IWalletInterface.Stub binder = new IWalletInterface.Stub() {

        @Override
        public Intent getIntent() {
            Intent i = null;
            try {
                // Any Throwable is printed and null is returned, so callers must handle a null
                // intent.
                i = buildLoginIntent(AppContextHolder.appContext);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return i;
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private Intent buildLoginIntent(Context context) {
        Bundle extras = new Bundle();

        extras.putInt("add_type", 255);

        // Stores an explicit null under init_user.
        extras.putString("init_user", null);
        //请求SN码
        extras.putLong("request_sn", System.currentTimeMillis());

        extras.putString("client_auth_from", "YOUR_CLIENT_AUTH_FROM");
        //验签密钥
        extras.putString("client_auth_sign_key", "YOUR_SIGN_KEY");
        //加密密钥
        extras.putString("client_auth_crypt_key", "YOUR_CRYPT_KEY");

        //宿主内部包名
        extras.putString("inner_package_name", context.getPackageName());

        Bundle loginExtras = new Bundle();
        //登录的目标位置
        loginExtras.putInt("login_destination", 5);
        // The nested bundle is sent under login_extra inside the extras copied onto the intent
        // below.
        extras.putBundle("login_extra", loginExtras);

        Intent intent = new Intent();
        // Class name and package both point at the host, so only the host's own activity resolves
        // this intent.
        intent.setClassName(context, "com.qihoo.browser.browser.usercenter.BrowserAddAccountActivity");
        intent.setPackage(context.getPackageName());
        // getIntent passes AppContextHolder.appContext, and a start from a non-Activity context
        // needs a new task.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        return intent;
    }
}
