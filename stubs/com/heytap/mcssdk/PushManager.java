// Stand-in for the HeyTap (OPPO) push SDK 2.x PushManager: push is supported when the device's push
// service package is installed. No HeyTap push service on this host, so a registration gets no
// answer: the token would come from the service through the app's PushCallback.onRegister.
package com.heytap.mcssdk;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.heytap.mcssdk.callback.PushCallback;

public class PushManager {
    private static final String[] SERVICE_PACKAGES = {"com.heytap.mcs", "com.coloros.mcs"};

    private static final PushManager instance = new PushManager();

    private Context context;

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

    /**
     * This stub ignores appKey, appSecret and callback and keeps only the context for
     * getPushVersionCode, unlike the HeyTap SDK, which registers with its push service using them.
     */
    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.context = context.getApplicationContext();
    }

    public void requestNotificationPermission() {
    }

    public void unRegister() {
        context = null;
    }
}
