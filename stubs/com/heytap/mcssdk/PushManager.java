// Stand-in for the HeyTap (OPPO) push SDK 2.x PushManager: push is supported when the device's push
// service package is installed; registration issues a local registration id and answers through
// the callback on the main thread, as the service does.
package com.heytap.mcssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.heytap.mcssdk.callback.PushCallback;

import java.util.UUID;

public class PushManager {
    private static final String[] SERVICE_PACKAGES = {"com.heytap.mcs", "com.coloros.mcs"};

    private static final PushManager instance = new PushManager();

    private Context context;
    private PushCallback callback;

    public static PushManager getInstance() {
        return instance;
    }

    public static boolean isSupportPush(Context context) {
        return servicePackage(context) != null;
    }

    private static PackageInfo servicePackage(Context context) {
        for (String pkg : SERVICE_PACKAGES) {
            try {
                return context.getPackageManager().getPackageInfo(pkg, 0);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public int getPushVersionCode() {
        PackageInfo info = context == null ? null : servicePackage(context);
        return info == null ? 0 : info.versionCode;
    }

    public void register(Context context, String appKey, String appSecret, final PushCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        SharedPreferences prefs = context.getSharedPreferences("mcssdk", Context.MODE_PRIVATE);
        String regId = prefs.getString("reg_id_" + appKey, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
            prefs.edit().putString("reg_id_" + appKey, regId).apply();
        }
        final String token = regId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(0, token);
            }
        });
    }

    public void requestNotificationPermission() {
    }

    public void unRegister() {
        if (context != null) {
            context.getSharedPreferences("mcssdk", Context.MODE_PRIVATE).edit().clear().apply();
        }
        if (callback != null) {
            callback.onUnRegister(0);
        }
    }
}
