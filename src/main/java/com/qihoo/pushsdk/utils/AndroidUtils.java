/*
 * Reads one entry from this app's own manifest meta-data.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AndroidUtils {

    /**
     * The application meta-data value under key as text, "" when there is none.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // String.valueOf turns non-string entries into text. For example, an integer
                // meta-data value 12345 comes back as "12345".
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup prints the stack trace and also ends in "".
            e.printStackTrace();
        }
        return "";
    }
}
