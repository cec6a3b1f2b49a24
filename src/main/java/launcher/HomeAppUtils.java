/*
 * Asks the package manager which activity would handle the home intent and returns its package
 * name. It returns null when the match lacks activity info, when it belongs to the framework
 * package android, or when any exception occurs.
 */
package launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public class HomeAppUtils {
    public static String getHomePackage(Context ctx){
        try{

            Intent intent = new Intent(Intent.ACTION_MAIN);

            intent.addCategory(Intent.CATEGORY_HOME);

            PackageManager pm = ctx.getPackageManager();

            ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);

            if (resolveInfo != null && resolveInfo.activityInfo == null) {
                return null;
            }
            if (resolveInfo != null && "android".equals(resolveInfo.activityInfo.packageName)) {
                return null;
            }

            // A null resolveInfo passes both checks above and throws NullPointerException here,
            // which the catch turns into null.
            return resolveInfo.activityInfo.packageName;

        }   catch (Exception e){
            return null;
        }
    }
}
