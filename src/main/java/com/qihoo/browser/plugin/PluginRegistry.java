/*
 * Maps lookup keys to document plugin delegates, and launchPlugin looks them up by the file's MIME
 * type. The static block registers a PDF delegate and an Office delegate built from
 * OfficeMimeTypes; register stores each delegate under every entry of its getUrlList. launchPlugin
 * starts loading when the delegate is available, or else falls back to the download activity.
 */
package com.qihoo.browser.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.browser.plugin.download.PluginDownloadActivity;
import com.qihoo.browser.plugin.loading.LoadingFileInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import launcher.DocumentPluginDelegate;
import launcher.OfficeMimeTypes;
import launcher.PluginDelegate;

public class PluginRegistry {
   private static HashMap<String, PluginDelegate> registry = new HashMap<>();

   static {
      register(new DocumentPluginDelegate("com.qh.mse.pdf", "PDF", Collections.singletonList("application/pdf")));
      register(new DocumentPluginDelegate("com.qh.mse.office", "Office", OfficeMimeTypes.MIME_TYPES));
   }

   public static void register(PluginDelegate delegate) {
      Iterator<String> iterator = delegate.getUrlList().iterator();

      while(iterator.hasNext()) {
         String url = iterator.next();
         // A key listed by two delegates maps to whichever registered last.
         registry.put(url, delegate);
      }

   }

   public static PluginDelegate getPlugin(String key) {
      return registry.get(key);
   }

   public static boolean hasPlugin(String key) {
      return registry.containsKey(key);
   }

   /**
    * Returns the first non-null resolveUrl result in HashMap order, or null when no delegate
    * resolves the URL.
    */
   public static String resolveActivityName(String url) {
      Iterator<PluginDelegate> iterator = registry.values().iterator();

      String resolved;
      do {
         if(!iterator.hasNext()) {
            resolved = null;
            break;
         }

         resolved = iterator.next().resolveUrl(url);
      } while(resolved == null);

      return resolved;
   }

   public static boolean startDownloadActivity(Context context, Intent intent) {
      try {
         Intent downloadIntent = new Intent(intent);
         // Every extra of the incoming intent is kept; only the target class changes.
         downloadIntent.setClass(context, PluginDownloadActivity.class);
         if(!(context instanceof Activity)) {
            downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         }

         context.startActivity(downloadIntent);
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public static boolean launchPlugin(Activity activity, Intent intent) {
      LoadingFileInfo fileInfo = LoadingFileInfo.fromIntent(intent);
      if(fileInfo == null) {
         return false;
      } else {
         PluginDelegate delegate = getPlugin(fileInfo.getMimeType());
         if(delegate == null) {
            return false;
         } else if(delegate.isAvailable()) {
            // action_finish is broadcast before the delegate starts loading.
            activity.sendBroadcast(new Intent("action_finish"));
            return delegate.startLoading(activity, fileInfo);
         } else {
            // An unavailable delegate sends the same intent to the download activity.
            return startDownloadActivity(activity, intent);
         }
      }
   }

   /**
    * Never falls back to download: a missing or unavailable delegate just returns false.
    */
   public static boolean launchPluginFromLoading(Activity activity, LoadingFileInfo fileInfo) {
      PluginDelegate delegate = getPlugin(fileInfo.getMimeType());
      return delegate == null?false:(delegate.isAvailable()?delegate.startLoading(activity, fileInfo):false);
   }
}
