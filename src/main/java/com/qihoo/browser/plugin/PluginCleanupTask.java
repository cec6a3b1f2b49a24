/*
 * Runnable that walks every stored plugin version record and clears the record of each plugin that
 * AppPrefs marks enabled but RePlugin no longer knows.
 */
package com.qihoo.browser.plugin;

import android.content.Context;

import com.qihoo360.replugin.RePlugin;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import launcher.AppPrefs;

public class PluginCleanupTask implements Runnable {
   private final Context context;

   public PluginCleanupTask(Context context) {
      this.context = context;
   }

   public void run() {
      // A null map means the preferences could not be read, and the task then does nothing.
      Map<String, Long> versions = PluginPrefs.getAllInstalledVersions(this.context);
      if(versions != null) {
         Iterator<Entry<String, Long>> iterator = versions.entrySet().iterator();

         while(iterator.hasNext()) {
            Entry<String, Long> entry = iterator.next();
            String pluginName = entry.getKey();
            long version = entry.getValue().longValue();
            // Drop stale records of enabled plugins that are no longer installed
            if(AppPrefs.getInstance().isPluginEnabled(pluginName) && RePlugin.getPluginInfo(pluginName) == null && version > -1L) {
               PluginPrefs.markUninstalled(this.context, pluginName);
            }
         }
      }

   }
}
