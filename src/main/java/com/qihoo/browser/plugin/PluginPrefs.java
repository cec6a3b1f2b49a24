/*
 * Keeps plugin install records and a few timestamps in one private preferences file, cached in a
 * static field after the first call. Each plugin's install state is two keys built by suffixing
 * its name: a boolean and a version long. markInstalled and markUninstalled also keep a matching
 * version string in a second preferences file. getAllInstalledVersions rebuilds the
 * plugin-to-version map by scanning every key for the version suffix, and PluginCleanupTask uses
 * that map to drop stale records.
 */
package com.qihoo.browser.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class PluginPrefs {
   /**
    * Filled from the first context passed in; later calls ignore their context argument.
    */
   private static SharedPreferences prefs;

   public static SharedPreferences getPrefs(Context context) {
      if(prefs == null) {
         prefs = context.getSharedPreferences("pluginx_setting", Context.MODE_PRIVATE);
      }

      return prefs;
   }

   private static Editor getEditor(Context context) {
      return getPrefs(context).edit();
   }

   public static boolean applyEditor(Editor editor) {
      editor.apply();
      // apply is asynchronous, so true only means the write was queued.
      return true;
   }

   @NonNull
   private static String installedKey(String pluginName) {
      return pluginName + "_plugin_installed";
   }

   @NonNull
   private static String installedVersionKey(String pluginName) {
      return pluginName + "_plugin_installed_version";
   }

   public static void markInstalled(Context context, String pluginName, long version) {
      // Both keys go in one apply, so they are written together.
      getEditor(context).putBoolean(installedKey(pluginName), true).putLong(installedVersionKey(pluginName), version).apply();
      // launcher.PluginPrefs.getApkVersion reads the same version for the crash reports.
      context.getSharedPreferences("apksPlugin_settings", Context.MODE_PRIVATE).edit().putString(pluginName + "_apk_version", String.valueOf(version)).apply();
   }

   public static void markUninstalled(Context context, String pluginName) {
      getEditor(context).remove(installedKey(pluginName)).remove(installedVersionKey(pluginName)).apply();
      context.getSharedPreferences("apksPlugin_settings", Context.MODE_PRIVATE).edit().remove(pluginName + "_apk_version").apply();
   }

   public static long getInstalledVersion(Context context, String pluginName) {
      // -1 when no version was ever stored or after markUninstalled.
      return getPrefs(context).getLong(installedVersionKey(pluginName), -1L);
   }

   public static void setPluginsUpdateTime(Context context, long time) {
      applyEditor(getPrefs(context).edit().putLong("plugins_update_time", time));
   }

   public static long getPluginsUpdateTime(Context context, long defaultTime) {
      return getPrefs(context).getLong("plugins_update_time", defaultTime);
   }

   public static void setQHWebViewUpdateTime(Context context, long time) {
      applyEditor(getPrefs(context).edit().putLong("QHWebView_update_time", time));
   }

   public static long getQHWebViewUpdateTime(Context context, long defaultTime) {
      return getPrefs(context).getLong("QHWebView_update_time", defaultTime);
   }

   public static void setAllSummaryDottingTime(Context context, long time) {
      applyEditor(getPrefs(context).edit().putLong("all_summary_dotting_time", time));
   }

   public static long getAllSummaryDottingTime(Context context, long defaultTime) {
      return getPrefs(context).getLong("all_summary_dotting_time", defaultTime);
   }

   public static void markNeedRemove(Context context, String pluginName) {
      SharedPreferences preferences = getPrefs(context);
      StringBuilder builder = new StringBuilder();
      // Stored as true under the plugin name plus _need_remove.
      String key = builder.append(pluginName).append("_need_remove").toString();
      preferences.edit().putBoolean(key, true).apply();
   }

   @NonNull
   private static String extractPluginName(String key) {
      String pluginName;
      // Example: key news_plugin_installed_version gives news, while news_plugin_installed gives
      // the empty string and is skipped.
      if(key.endsWith("_plugin_installed_version")) {
         pluginName = key.replace("_plugin_installed_version", "");
      } else {
         pluginName = "";
      }

      return pluginName;
   }

   @Nullable
   public static Map<String, Long> getAllInstalledVersions(Context context) {
      Map<String, ?> all;
      try {
         all = getPrefs(context).getAll();
      } catch (Exception e) {
         return null;
      }

      Map<String, Long> versions = new HashMap<>();
      for (Map.Entry<String, ?> entry : all.entrySet()) {
         String pluginName = extractPluginName(entry.getKey());
         if(!pluginName.isEmpty()) {
            // The cast expects every matching key to hold a long, as markInstalled writes.
            versions.put(pluginName, (Long)entry.getValue());
         }
      }

      return versions;
   }
}
