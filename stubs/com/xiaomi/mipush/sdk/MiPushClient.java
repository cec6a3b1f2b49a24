// Stand-in for the Xiaomi MiPush client SDK: no Xiaomi push service on this host, so a registration
// never completes (no registration id); the app's settings are kept in the SDK's own preferences.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class MiPushClient {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        prefs(context).edit().putString("app_id", appId).putString("app_key", appKey).apply();
    }

    public static String getRegId(Context context) {
        return null;
    }

    /**
     * Only the alias is kept, in local preferences, and category is ignored; the Xiaomi SDK sends
     * the alias to its push server so pushes can target it.
     */
    public static void setAlias(Context context, String alias, String category) {
        prefs(context).edit().putString("alias", alias).apply();
    }

    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
        prefs(context).edit().putString("accept_time", startHour + ":" + startMin + "-" + endHour + ":" + endMin).apply();
    }

    public static void pausePush(Context context, String category) {
        prefs(context).edit().putBoolean("paused", true).apply();
    }

    public static void resumePush(Context context, String category) {
        prefs(context).edit().putBoolean("paused", false).apply();
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().clear().apply();
    }
}
