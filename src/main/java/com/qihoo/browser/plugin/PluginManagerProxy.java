/*
 * Thin entry points: one forwards a download request to PluginDownloadMng, and the other builds a
 * home-screen shortcut for a plugin intent.
 */
package com.qihoo.browser.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.browser.plugin.download.PluginDownloadMng;
import com.qihoo.browser.util.ShortcutUtils;

import launcher.PluginParams;
import launcher.PluginParamsParser;

public class PluginManagerProxy {
   public static void downloadPlugin(String pluginName) {
      PluginDownloadMng.getInstance().downloadPlugin(pluginName);
   }

   /**
    * Returns false when the bundle does not parse, the name is empty, or the intent lacks plugin
    * or activity names. Otherwise the result comes from ShortcutUtils.addShortcutCompat with the
    * parsed desktop and exists-check flags.
    */
   public static boolean createPluginShortcut(Context context, Intent intent, Bitmap icon, Bundle bundle) {
      PluginParams params = PluginParamsParser.parse(bundle);
      if(params == null) {
         return false;
      } else {
         String name = params.getName();
         if(TextUtils.isEmpty(name)) {
            return false;
         } else {
            Intent shortcutIntent = PluginShortcutHelper.createShortcutIntent(context, intent);
            return shortcutIntent == null?false:ShortcutUtils.addShortcutCompat(context, name, icon, params.isSendToDesktop(), params.isSkipCheckExist(), shortcutIntent);
         }
      }
   }
}
