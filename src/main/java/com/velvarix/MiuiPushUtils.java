/*
 * Sets the MiPush alias to this device's ANDROID_ID when that id is non-empty.
 */
package com.velvarix;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;

public class MiuiPushUtils {

    /**
     * Aliases the MiPush registration with this device's id, so pushes can be sent per device.
     */
    public static void setAlias(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty id leaves the alias unset.
        if (!TextUtils.isEmpty(deviceId)) {
            MiPushClient.setAlias(context, deviceId, null);
        }
    }
}
