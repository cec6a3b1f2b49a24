// Stand-in for the device-id SDK (com.qihoo.sdk.qhdeviceid.QHDevice): ids read from the device through
// the platform APIs; M2 is an MD5 over the device's own ids.
package com.qihoo.sdk.qhdeviceid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

public class QHDevice {
    public enum DataType {
        IMEI, M2, SerialNo
    }

    /** An id the device does not give (no permission, no telephony) comes back as "". */
    public static String getDeviceId(Context context, DataType type) {
        switch (type) {
            case IMEI:
                return imei(context);
            case SerialNo:
                return serial();
            case M2:
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                String raw = imei(context) + (androidId == null ? "" : androidId) + serial();
                return raw.isEmpty() ? "" : md5(raw);
            default:
                return "";
        }
    }

    private static String imei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getImei();
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    private static String serial() {
        try {
            String s = Build.getSerial();
            return s == null || Build.UNKNOWN.equals(s) ? "" : s;
        } catch (Throwable e) {
            return "";
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
