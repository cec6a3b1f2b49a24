/*
 * Derives a device id as an MD5 string over the Android id followed by build fields joined with
 * '|'. The id stays the same across calls as long as those values do.
 */
package launcher;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceIdentifier {

    /**
     * Stand-in id when the stats SDK gives none: MD5 of the Android id and the build.
     */
    public static String getId(Context context) {
        String androidId = getAndroidId(context);
        // A null or empty Android id adds nothing, so the hash then covers only the build fields.
        return Md5.stringMd5((TextUtils.isEmpty(androidId) ? "" : androidId) + getBuildInfo());
    }

    public static String getBuildInfo() {
        return Build.BRAND + "|" + Build.MODEL + "|" + Build.MANUFACTURER + "|" + Build.SERIAL + "|" + Build.FINGERPRINT;
    }

    public static String getAndroidId(Context context) {
        try {
            // Any failure reading the setting yields null, which getId treats like an empty id.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }
}
