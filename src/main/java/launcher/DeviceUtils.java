/*
 * Reads static android.os.Build fields to tell apart device brands, manufacturers, model names,
 * ROM host and SDK level. It also checks this app's system flags through a context held elsewhere.
 * Brand and manufacturer tests ignore case, model tests need an exact match, and the ROM test
 * looks for a lowercase substring in the build host.
 */
package launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.qihoo.browser.plugin.AppContextHolder;

public class DeviceUtils {
    public static boolean enabled;

    public static boolean isMiui() {
        // The substring search is case-sensitive, so a host that contains MIUI in capitals does
        // not match.
        return Build.HOST.contains("miui");
    }

    public static boolean isXiaomi() {
        // Compares MANUFACTURER, unlike the other vendor checks here, which read BRAND.
        return Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
    }

    public static final boolean isBelowHoneycomb() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public static final boolean isMeizu() {
        if (Build.BRAND.equalsIgnoreCase("MEIZU")) {
            return true;
        }
        return false;
    }

    //三星
    public static final boolean isModelSMN9008V() {
        return "SM-N9008V".equals(Build.MODEL);
	}

    public static boolean isModelNX511J() {
        return "NX511J".equals(Build.MODEL);
    }

    public static boolean isHuaweiOrHonor() {
        return Build.BRAND.equalsIgnoreCase("Huawei") || Build.BRAND.equalsIgnoreCase("Honor");
    }

    public static boolean isVivo() {
        if (Build.BRAND.equalsIgnoreCase("vivo")) {
            return true;
        }
        return false;
    }
    
    public static boolean isOppo() {
    	if (Build.BRAND.equalsIgnoreCase("OPPO")) {
    		return true;
    	}
    	return false;
    }

    /**
     * True when this app came with the system image.
     */
    public static boolean isPresetOsBuild() {
        Context context = AppContextHolder.appContext;
        // Either flag counts, so an updated copy of a preinstalled app also passes. The result is
        // false while AppContextHolder.appContext is null.
        return context != null && (context.getApplicationInfo().flags
                & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    public static boolean isQihooDevice(){
        // Matches either of two brand names, ignoring case.
        return Build.BRAND.equalsIgnoreCase("QiKU") || Build.BRAND.equalsIgnoreCase("360");
    }
}
