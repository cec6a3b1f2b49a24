package launcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.TimeZone;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Domestic when the mobile network (or, without one, the SIM) is Chinese; without either, the
     * time zone and then the locale decide.
     */
    public static boolean isDomesticNetwork(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String iso = tm.getNetworkCountryIso();
                if (TextUtils.isEmpty(iso)) {
                    iso = tm.getSimCountryIso();
                }
                if (!TextUtils.isEmpty(iso)) {
                    return "cn".equalsIgnoreCase(iso);
                }
            }
        } catch (Exception ignored) {
        }
        String zone = TimeZone.getDefault().getID();
        if ("Asia/Shanghai".equals(zone) || "Asia/Chongqing".equals(zone) || "Asia/Urumqi".equals(zone)
                || "Asia/Harbin".equals(zone) || "PRC".equals(zone)) {
            return true;
        }
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }
}
