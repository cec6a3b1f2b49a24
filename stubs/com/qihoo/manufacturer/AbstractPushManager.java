// Stand-in for the push SDK's vendor-channel interface (com.qihoo.manufacturer): each vendor manager
// registers with its vendor's push service and hands the token back through PushMessageManager.
package com.qihoo.manufacturer;

import android.content.Context;

public interface AbstractPushManager {
    String getToken(Context context);

    void register(Context context);

    void requestNotificationPermission();

    void setSilentTime(Context context, int beginHour, int totalHour);

    void turnOffPush(Context context);

    void turnOnPush(Context context);

    void unregister(Context context);
}
