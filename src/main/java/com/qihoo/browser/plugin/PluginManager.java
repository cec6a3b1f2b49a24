/*
 * Process-wide map of plugin intent handlers keyed by package name. The static initializer calls
 * getInstance().onInit() on each known plugin; BasePlugin subclasses register themselves when
 * constructed, so the map fills while this class loads. Lookup is by exact package name, and
 * findHandlingPlugin asks each handler in map order until one claims the intent.
 */
package com.qihoo.browser.plugin;

import android.content.Context;
import android.content.Intent;

import com.qihoo.browser.launcher.LauncherApplication;
import com.qihoo.browser.plugin.download.PluginDownloadItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import launcher.SolradorPlugin;
import launcher.ContentPlugin;
import launcher.FreeWifiPlugin;
import launcher.MediaPlugin;
import launcher.NovelPlugin;
import launcher.PluginIntentHandler;
import launcher.AccountPlugin;
import launcher.ToolsPlugin;

public class PluginManager {
   private static final Context appContext = LauncherApplication.getInstance();
   /**
    * Plain HashMap: unsynchronized, with no defined iteration order.
    */
   private static final Map<String, PluginIntentHandler> plugins = new HashMap<>();

   static {
      // Static initializers run in text order, so appContext and plugins exist before any plugin
      // constructor calls registerPlugin.
      initPlugins();
   }

   public static void registerPlugin(String packageName, PluginIntentHandler handler) {
      plugins.put(packageName, handler);
   }

   public static PluginIntentHandler getPluginByName(String packageName) {
      return plugins.get(packageName);
   }

   private static void initPlugins() {
      SolradorPlugin.getInstance().onInit();
      NovelPlugin.getInstance().onInit();
      MediaPlugin.getInstance().onInit();
      ToolsPlugin.getInstance().onInit();
      FreeWifiPlugin.getInstance().onInit();
      AccountPlugin.getInstance().onInit();
      SolradorPlugin.getInstance().onInit();
      com.qihoo.browser.plugin.wallet.WalletPlugin.getInstance().onInit();
      ContentPlugin.getInstance().onInit();

   }

   public static Set<String> getPluginNames() {
      // Returns the map's live key set, so later registrations show through it.
      return plugins.keySet();
   }

   public static PluginDownloadItem getPluginItem(String packageName) {
      PluginIntentHandler handler = getPluginByName(packageName);
      return handler != null?handler.getPluginItem():null;
   }

   public static PluginIntentHandler findHandlingPlugin(Context context, Intent intent) {
      Iterator<PluginIntentHandler> iterator = plugins.values().iterator();

      PluginIntentHandler handler;
      // Returns the first handler whose handleIntent is true, or null when none is; with HashMap
      // order, which of several claiming handlers wins is not fixed.
      do {
         if(!iterator.hasNext()) {
            handler = null;
            break;
         }

         handler = iterator.next();
      } while(!handler.handleIntent(context, intent));

      return handler;
   }
}
