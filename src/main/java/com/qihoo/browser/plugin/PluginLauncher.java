/*
 * Starts plugin activities. Plugin and activity names are read from the intent, and any launch
 * with an empty name or a plugin name equal to the host package is refused. startPluginWithOptions
 * picks one of three paths: a direct RePlugin start, a detour through PluginLaunchActivity, or an
 * immediate start that announces its outcome by broadcast. startPlugin is the plain start that
 * PluginLaunchActivity calls from onResume. startOrDownload always sends a valid intent to
 * PluginDownloadActivity.
 */
package com.qihoo.browser.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.qh.mse.R;
import com.qihoo.browser.plugin.download.PluginDownloadActivity;
import com.qihoo360.replugin.RePlugin;

import launcher.IntentComponents;
import launcher.ThemeConfig;

public class PluginLauncher {
   public static boolean startPluginWithOptions(Context context, Intent intent, PluginLaunchOptions options) {
      String pluginName = IntentComponents.getPluginName(intent);
      String activityName = IntentComponents.getActivityName(intent);
      if(shouldSkipLaunch(context, pluginName, activityName)) {
         return false;
      } else if(options.isDirect()) {
         // The direct path returns RePlugin's own result, so false here means the start failed.
         return RePlugin.startActivity(context, intent, pluginName, activityName);
      } else if(options.isLoadingEnabled()) {
         // The copy is redirected to the loading activity, while the unchanged original travels
         // inside it as an extra.
         Intent loadingIntent = new Intent(intent);
         if(isContentUri(intent)) {
            // Grants read access to the content URI carried by the wrapper intent.
            loadingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         }

         loadingIntent.setClass(context, PluginLaunchActivity.class);
         loadingIntent.putExtra("night_mode", options.isNightMode());
         loadingIntent.putExtra("icon_resid", options.getIconResId());
         // The transition override needs an Activity, and any other context also needs NEW_TASK to
         // start an activity.
         boolean fromActivity = context instanceof Activity;
         if(!fromActivity) {
            loadingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         }

         loadingIntent.putExtra("PluginStartHelper.startPluginActivity.intent", intent);
         context.startActivity(loadingIntent);
         // Returns true once the loading screen is started; the plugin's own start result is
         // handled later by PluginLaunchActivity.
         if(fromActivity) {
            ((Activity)context).overridePendingTransition(R.anim.pf_loading_activity_open_enter, R.anim.pf_loading_activity_open_exit);
            return true;
         } else {
            return true;
         }
      } else {
         // Neither direct nor loading: the start happens now and its result goes out in the finish
         // broadcast. The method returns true even when the start failed, after showing the
         // failure toast.
         boolean started = RePlugin.startActivity(context, intent, pluginName, activityName);
         Intent finishIntent = new Intent("PluginStartHelper.startPluginActivity.finish");
         if(!started) {
            Toast.makeText(context, R.string.loading_failed_text, Toast.LENGTH_LONG).show();
            finishIntent.putExtra("PluginStartHelper.startPluginActivity.finishResult", false);
         } else {
            finishIntent.putExtra("PluginStartHelper.startPluginActivity.finishResult", true);
            if(context instanceof Activity){
               ((Activity)context).overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            }
         }

         context.sendBroadcast(finishIntent);
         return true;
      }
   }

   public static boolean startPlugin(Context context, Intent intent) {
      String pluginName = IntentComponents.getPluginName(intent);
      String activityName = IntentComponents.getActivityName(intent);
      // Takes no options and returns RePlugin's result.
      return shouldSkipLaunch(context, pluginName, activityName)?false:RePlugin.startActivity(context, intent, pluginName, activityName);
   }

   /**
    * No install check: a valid intent always goes to the download activity, using the passed
    * context and no extraParam.
    */
   public static boolean startOrDownload(Context context, Intent intent) {
      String pluginName = IntentComponents.getPluginName(intent);
      String activityName = IntentComponents.getActivityName(intent);
      if(shouldSkipLaunch(context, pluginName, activityName)) {
         return false;
      } else {
         Intent downloadIntent = new Intent();
         ThemeConfig.fromIntent(intent).writeToIntent(downloadIntent);
         downloadIntent.setClassName(context, PluginDownloadActivity.class.getName());
         downloadIntent.putExtra("originIntent", intent);
         if(!(context instanceof Activity)) {
            downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         }
         context.startActivity(downloadIntent);
         return true;
      }
   }

   // Nothing to launch without an activity, or when the target is the host package itself
   private static boolean shouldSkipLaunch(Context context, String pluginName, String activityName) {
      return activityName == null || activityName.isEmpty() || pluginName == null || pluginName.isEmpty() || pluginName.equals(context.getPackageName());
   }

   private static boolean isContentUri(Intent intent) {
      Uri data = intent.getData();
      // Only the scheme is compared, case-sensitively, against content.
      return data != null && "content".equals(data.getScheme());
   }
}
