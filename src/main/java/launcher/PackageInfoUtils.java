package launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageInfoUtils
{
  public static String getVersionName(Context context, String packageName)
  {
    String pnv = packageName + "-empty-version";
    try
    {
      PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
      String pvn = pi.versionName;
      int pvc = pi.versionCode;
      if (pvn != null) {
        pnv = pvn;
      }
      else if (pvc != 0) {
        pnv = String.valueOf(pvc);
      }
    }
    catch (PackageManager.NameNotFoundException e) {}
    catch (Throwable tr) {}
    return pnv;
  }

  public static String getAppLabel(Context context, String packageName)
  {
    String fd = packageName;
    try
    {
      PackageManager pm = context.getPackageManager();
      ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
      String fn = pm.getApplicationLabel(appInfo).toString();
      fd = fn;
    }
    catch (PackageManager.NameNotFoundException e) {}
    catch (Throwable tr) {}
    return fd;
  }
}
