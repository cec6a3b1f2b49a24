/*
 * Mutable options for PluginLauncher.startPluginWithOptions, where direct outranks loadingEnabled.
 * createDefault shows the loading screen; createDirect turns loading off and sets direct, so the
 * launch goes straight to RePlugin.
 */
package com.qihoo.browser.plugin;

public class PluginLaunchOptions {
   /**
    * 0 means no icon override on the loading screen.
    */
   public int iconResId = 0;
   public boolean loadingEnabled = true;
   public boolean nightMode = false;
   public boolean direct = false;

   public void setDirect(boolean direct) {
      this.direct = direct;
   }

   public boolean isDirect() {
      return this.direct;
   }

   public boolean isNightMode() {
      return this.nightMode;
   }

   public void setLoadingEnabled(boolean loadingEnabled) {
      this.loadingEnabled = loadingEnabled;
   }

   public boolean isLoadingEnabled() {
      return this.loadingEnabled;
   }

   public int getIconResId() {
      return this.iconResId;
   }

   public static PluginLaunchOptions createDefault() {
      return new PluginLaunchOptions();
   }

   public static PluginLaunchOptions createDirect() {
      PluginLaunchOptions options = new PluginLaunchOptions();
      options.setLoadingEnabled(false);
      options.setDirect(true);
      return options;
   }
}
