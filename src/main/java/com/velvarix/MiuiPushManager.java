/*
 * Drives Xiaomi push through MiPushClient behind AbstractPushManager. The constructor resolves the
 * app id and key from PushClientConfig or from manifest meta-data. register, turnOffPush and
 * turnOnPush all use the resolved app id, and register needs both values. checkMiUiDevice gates
 * use on a Xiaomi or Redmi brand and on the version of the com.xiaomi.xmsf package. setSilentTime
 * turns a start hour and a length into an accept window.
 */
package com.velvarix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.manufacturer.AbstractPushManager;
import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.qdas.QDasManager;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiuiPushManager implements AbstractPushManager {
    private static final String TAG = "MiuiPushManager";
    private static final String Xiaomi = "Xiaomi".toLowerCase();
    private static final String Redmi = "Redmi".toLowerCase();
    private static final String BRAND = Build.BRAND;
    private String miPushAppId = "";
    private String miPushAppKey = "";

    public MiuiPushManager(Context context) {
        try {
            miPushAppId = PushClientConfig.getMiuiAppId();
            if (TextUtils.isEmpty(miPushAppId)) {
                miPushAppId = AndroidUtils.getMetaData(context, "MIPUSH_APPID");
                // Every "MI_" occurrence is removed from the manifest value, e.g. "MI_123" becomes
                // "123".
                miPushAppId = miPushAppId.replace("MI_", "");
            }

            miPushAppKey = PushClientConfig.getMiuiAppKey();
            if (TextUtils.isEmpty(miPushAppKey)) {
                miPushAppKey = AndroidUtils.getMetaData(context, "MIPUSH_APPKEY");
                miPushAppKey = miPushAppKey.replace("MI_", "");
            }
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_xiaomi");
        }
    }

    public static boolean checkMiUiDevice(Context context) {
        try {
            // Both the brand and an installed com.xiaomi.xmsf with version code 105 or higher are
            // required.
            if (isMiUiDevice() && getVersionCode(context) >= 105) {
                return true;
            }
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_xiaomi");
        }
        return false;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // When the package is absent the lookup throws, the error is reported and 0 is
            // returned, which fails the check above.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.xiaomi.xmsf", 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_xiaomi");
        }
        return versionCode;
    }


    public static boolean isMiUiDevice() {
        return TextUtils.equals(Xiaomi, BRAND.toLowerCase()) || TextUtils.equals(Redmi, BRAND.toLowerCase());
    }

    @Override
    public String getToken(Context context) {
        if (null == context) {
            return null;
        }
        // Returns whatever registration id MiPushClient holds for this context.
        return MiPushClient.getRegId(context);
    }

    @Override
    public void register(Context context) {
        if (!TextUtils.isEmpty(miPushAppId) && !TextUtils.isEmpty(miPushAppKey)) {
            try {
                MiPushClient.registerPush(context, miPushAppId, miPushAppKey);
                // The returned id is discarded. After registration, an alias is set through
                // MiuiPushUtils.
                getToken(context);
                MiuiPushUtils.setAlias(context);
            } catch (Throwable e) {
                QDasManager.onError(context, e, "error_xiaomi");
            }
        }
    }

    @Override
    public void requestNotificationPermission() {

    }

    @Override
    public void setSilentTime(Context context, int beginHour, int totalHour) {
        // A zero-length silent period resumes push instead of setting a window.
        if (totalHour == 0) {
            turnOnPush(context);
        } else {
            // Push is accepted from the end of the silent period to its start. For example, begin
            // 22 and total 8 accepts from 6:00 to 22:00; the modulo wraps past midnight.
            MiPushClient.setAcceptTime(context, (beginHour + totalHour) % 24, 0, beginHour, 0, null);
        }

    }

    @Override
    public void turnOffPush(Context context) {
        if (context == null){
            return;
        }
        MiPushClient.pausePush(context, miPushAppId);
    }

    @Override
    public void turnOnPush(Context context) {
        MiPushClient.resumePush(context, miPushAppId);
    }

    @Override
    public void unregister(Context context) {
        if (context == null) {
            return;
        }
        try {
            MiPushClient.unregisterPush(context);
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_xiaomi");
        }
    }
}
