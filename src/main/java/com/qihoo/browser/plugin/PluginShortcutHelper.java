/*
 * Builds, recognizes and handles home-screen shortcuts that reopen plugin activities. A shortcut
 * intent is a copy of the plugin intent pointed at the launcher activity, with a fixed action, a
 * marker MIME type, and the plugin and activity names as extras. dispatchIntent is the entry
 * point: shortcuts go through handleShortcutIntent, and other intents through
 * PluginManager.findHandlingPlugin. When a plugin declines, an http or https URL from the intent
 * opens in the browser plugin instead. A registered handler is preferred; otherwise RePlugin is
 * used directly, downloading the plugin first when missing.
 */
package com.qihoo.browser.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.browser.plugin.download.PluginDownloadActivity;
import com.qihoo.browser.util.DottingUtil;
import com.qihoo.browser.util.IntentExtras;
import com.qihoo360.replugin.RePlugin;

import java.util.HashMap;

import launcher.AppPrefs;
import launcher.DeviceUtils;
import launcher.DownloadCondition;
import launcher.DownloadIntentHelper;
import launcher.IntentComponents;
import launcher.NetworkUtils;
import launcher.PluginIntentHandler;
import launcher.ThemeConfig;

public class PluginShortcutHelper {
   public static Intent createShortcutIntent(Context context, Intent intent) {
      String pluginName = IntentComponents.getPluginName(intent);
      String activityName = IntentComponents.getActivityName(intent);
      if(!TextUtils.isEmpty(pluginName) && !TextUtils.isEmpty(activityName)) {
         // Copying keeps the original extras, so the launcher receives them along with the plugin
         // names.
         Intent shortcutIntent = new Intent(intent);
         shortcutIntent.setClassName(context, "com.qihoo.browser.launcher.LauncherActivity");
         shortcutIntent.setAction("com.qihoo.browser.action.SHORTCUT2");
         shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         // setDataAndType keeps the data URI and replaces the type with the marker that
         // isPluginShortcut checks.
         shortcutIntent.setDataAndType(intent.getData(), "com.qihoo.browser.pluginIntent");
         // Only on this device model is the intent pinned to the host package.
         if(DeviceUtils.isModelNX511J()) {
            shortcutIntent.setPackage(context.getPackageName());
         }

         shortcutIntent.putExtra("com.qihoo.browser.pluginIntent.name", pluginName);
         shortcutIntent.putExtra("com.qihoo.browser.pluginIntent.activity", activityName);
         return shortcutIntent;
      } else {
         return null;
      }
   }

   public static boolean isPluginShortcut(Intent intent) {
      if(intent == null) {
         return false;
      } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
         return "com.qihoo.browser.action.SHORTCUT2".equals(intent.getAction()) && "com.qihoo.browser.pluginIntent".equals(intent.getType());
      } else {
         return ("android.intent.action.VIEW".equals(intent.getAction()) || "com.qihoo.browser.action.SHORTCUT2".equals(intent.getAction())) && "com.qihoo.browser.pluginIntent".equals(intent.getType());
      }
   }

   public static boolean handleShortcutIntent(Context context, Intent intent) {
      String pluginName = IntentExtras.getStringExtra(intent, "com.qihoo.browser.pluginIntent.name");
      String activityName = IntentExtras.getStringExtra(intent, "com.qihoo.browser.pluginIntent.activity");
      if(!TextUtils.isEmpty(pluginName) && !TextUtils.isEmpty(activityName)) {
         // A disabled plugin gives false, which makes dispatchIntent fall back to the browser URL.
         if(!AppPrefs.getInstance().isPluginEnabled(pluginName)) {
            return false;
         } else {
            // Only http or https data becomes the fallback URL; any other scheme gives null.
            String failedUrl = getHttpUrl(intent);
            PluginIntentHandler handler = PluginManager.getPluginByName(pluginName);
            // A registered handler applies its own install-state rules; with none registered, the
            // names from the extras are used directly.
            return handler == null?launchPluginById(context, intent, pluginName, activityName, failedUrl):handler.handleIntentWithData(context, intent, activityName, failedUrl);
         }
      } else {
         return false;
      }
   }

   private static boolean launchPluginById(final Context context, Intent intent, String pluginName, String activityName, final String failedUrl) {
      final Intent pluginIntent = new Intent(intent);
      // pluginName serves as the component package.
      pluginIntent.setClassName(pluginName, activityName);
      // Installed: direct launch without the loading screen. Missing: the download is requested
      // only through DownloadIntentHelper, with the network check as its condition.
      return RePlugin.isPluginInstalled(pluginName)?PluginLauncher.startPluginWithOptions(context, pluginIntent, PluginLaunchOptions.createDirect()):DownloadIntentHelper.handle(intent, new DownloadCondition() {
         public boolean canProceed() {
            return NetworkUtils.isNetworkAvailable(context);
         }

         public void proceed() {
            PluginShortcutHelper.openPluginDownload(context, pluginIntent, failedUrl);
         }
      });
   }

   private static boolean openPluginDownload(Context context, Intent intent, String failedUrl) {
      Intent downloadIntent = new Intent();
      ThemeConfig.fromIntent(intent).writeToIntent(downloadIntent);
      // Same steps as BasePlugin.downloadAndLaunch, including its reliance on
      // AppContextHolder.appContext.
      downloadIntent.setPackage(AppContextHolder.appContext.getPackageName());
      downloadIntent.setClassName(AppContextHolder.appContext, PluginDownloadActivity.class.getName());
      downloadIntent.putExtra("originIntent", intent);
      Bundle extraParam = null;
      if(!TextUtils.isEmpty(failedUrl)) {
         extraParam = new Bundle();
         extraParam.putString("failed_url", failedUrl);
      }

      downloadIntent.putExtra("extraParam", extraParam);
      if(!(context instanceof Activity)) {
         downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }

      context.startActivity(downloadIntent);
      return true;
   }

   private static String getHttpUrl(Intent intent) {
      String url = null;
      Uri data = intent.getData();
      if(data != null) {
         String scheme = data.getScheme();
         // TextUtils.equals is case-sensitive and accepts null, so a URI without a scheme yields
         // null.
         if(TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme)) {
            url = data.toString().trim();
         }
      }

      return url;
   }

   private static void openBrowserUrl(Context context, Intent intent) {
      String url = getHttpUrl(intent);
      if(url != null) {
         Intent browserIntent = new Intent();
         // Targets a browser activity in the solrador plugin through RePlugin; the application id
         // extra carries the host package name.
         browserIntent.setClassName("solrador", "com.qihoo.browser.BrowserActivity");
         browserIntent.putExtra("com.android.browser.application_id", context.getPackageName());
         browserIntent.setAction("android.intent.action.VIEW");
         browserIntent.setData(Uri.parse(url));
         RePlugin.startActivity(context, browserIntent);
      }

   }

   /**
    * Returns true whenever the intent was claimed, even when the launch failed and the URL
    * fallback ran or found no URL. Returns false only when no plugin handler claims a non-shortcut
    * intent.
    */
   public static boolean dispatchIntent(Context context, Intent intent) {
      if(isPluginShortcut(intent)) {
         if(!handleShortcutIntent(context, intent)) {
            openBrowserUrl(context, intent);
         }

         return true;
      } else {
         PluginIntentHandler handler = PluginManager.findHandlingPlugin(context, intent);
         if(handler != null) {
            // A handler that claims the intent but cannot run it still counts as handled; the URL
            // goes to the browser instead.
            if(!handler.canHandle(context, intent)) {
               openBrowserUrl(context, intent);
            }

            return true;
         } else {
            return false;
         }
      }
   }

   public static void reportShortcutLaunch(Intent intent) {
      if(intent != null) {
         // Any exception while reporting is swallowed, so reporting never disturbs the shortcut
         // launch.
         try {
            String shortcutExtra = IntentExtras.getStringExtra(intent, "shortcut_extra");
            if(!TextUtils.isEmpty(shortcutExtra)) {
               HashMap<String, String> params = new HashMap<>();
               params.put("desktop_icon", shortcutExtra);
               DottingUtil.onEvent("start_by_desktop_icon", params);
               params.clear();
               params.put("type", "shortcut");
               DottingUtil.onEvent("launch_type", params);
            }
         } catch (Exception e) {
         }
      }

   }
}
