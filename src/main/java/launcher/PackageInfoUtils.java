/*
 * Looks up display data for an installed package. It falls back to defaults instead of throwing
 * when the package is missing or the lookup fails.
 */
package launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageInfoUtils
{
  /**
   * Prefers versionName, then a nonzero versionCode, otherwise packageName plus "-empty-version".
   * For example, a null name with code 5 gives "5".
   */
  public static String getVersionName(Context context, String packageName)
  {
    String version = packageName + "-empty-version";
    try
    {
      PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
      String versionName = pi.versionName;
      int versionCode = pi.versionCode;
      if (versionName != null) {
        version = versionName;
      }
      else if (versionCode != 0) {
        version = String.valueOf(versionCode);
      }
    }
    catch (PackageManager.NameNotFoundException e) {}
    catch (Throwable tr) {}
    return version;
  }

  /**
   * Falls back to the package name itself when the label cannot be loaded.
   */
  public static String getAppLabel(Context context, String packageName)
  {
    String label = packageName;
    try
    {
      PackageManager pm = context.getPackageManager();
      ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
      label = pm.getApplicationLabel(appInfo).toString();
    }
    catch (PackageManager.NameNotFoundException e) {}
    catch (Throwable tr) {}
    return label;
  }
}
