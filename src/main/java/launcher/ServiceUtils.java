/*
 * Reports whether a service with the given class name and this app's own package appears among the
 * running services that the activity manager lists. It returns false when the manager is missing,
 * when the query throws, or when the list is empty.
 */
package launcher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class ServiceUtils {
  public static boolean isServiceRunning(Context context, String serviceName) {
    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    if (am == null) {
      return false;
    }

    List<ActivityManager.RunningServiceInfo> serviceList = null;
    try {
      // Integer.MAX_VALUE asks for the whole list rather than a capped number of entries.
      serviceList = am.getRunningServices(Integer.MAX_VALUE);
    }catch (Exception e){
      Logger2.error("ServiceUtils", e.getMessage());
    }
    if (serviceList == null || serviceList.size() <= 0) {
      return false;
    }

    for (int i = 0; i < serviceList.size(); i++) {
      ComponentName component = serviceList.get(i).service;
      String className = component.getClassName();
      String packageName = component.getPackageName();
      // The class name must match exactly in the fully qualified form that ComponentName reports.
      if (className.equals(serviceName) && packageName.equals(context.getPackageName())) {
        return true;
      }
    }
    return false;
  }
}
