/*
 * Base class for each built-in plugin handler. It ties a display name and a package name to an
 * entry in PluginManager, then routes incoming intents by the plugin's install state. State comes
 * from two checks: the AppPrefs enabled flag first, then the RePlugin install check, so a disabled
 * plugin is never launched or downloaded. An installed plugin is started directly through
 * PluginLauncher. An enabled but missing one is sent to PluginDownloadActivity with the original
 * intent and any fallback URL, after a network check. Subclasses hook in through canHandleNow,
 * openInPlugin and the PluginItem inner classes.
 */
package com.qihoo.browser.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qh.mse.R;
import com.qihoo.browser.plugin.download.PluginDownloadActivity;
import com.qihoo.browser.plugin.download.PluginDownloadItem;
import com.qihoo360.replugin.RePlugin;

import launcher.AppPrefs;
import launcher.DownloadCondition;
import launcher.DownloadIntentHelper;
import launcher.NetworkUtils;
import launcher.PluginIntentHandler;
import launcher.ThemeConfig;

public abstract class BasePlugin implements PluginIntentHandler{
   private String pluginName;
   private String packageName;

   protected BasePlugin(String pluginName, String packageName) {
      this.pluginName = pluginName;
      this.packageName = packageName;
      // Registration happens in the constructor, so every subclass instance enters PluginManager's
      // map under its package name; a later instance with the same package name replaces the
      // earlier one.
      PluginManager.registerPlugin(packageName, this);
   }

   public String getPluginName() {
      return this.pluginName;
   }

   public String getPackageName() {
      return this.packageName;
   }

   public boolean isInstalled() {
      return RePlugin.isPluginInstalled(this.getPackageName());
   }

   public boolean isEnabled() {
      return AppPrefs.getInstance().isPluginEnabled(this.getPackageName());
   }

   // 0: enabled and installed, 1: disabled, 2: enabled but not installed
   private int getInstallState() {
      byte state;
      // Enabled is tested before installed, so a disabled plugin reports 1 even when it is
      // installed.
      if(!this.isEnabled()) {
         state = 1;
      } else if(!this.isInstalled()) {
         state = 2;
      } else {
         state = 0;
      }

      return state;
   }

   /**
    * Called with the activity name taken from a shortcut. It returns false for a disabled plugin
    * (state 1), which lets the caller fall back; otherwise it returns the result of a direct
    * launch or of the download check.
    */
   public final boolean handleIntentWithData(Context context, Intent intent, String activityName, String failedUrl) {
      boolean handled;
      switch(this.getInstallState()) {
      case 0:
         handled = this.launchInstalledPlugin(context, intent, activityName);
         break;
      case 2:
         handled = this.launchAfterDownloadCheck(context, intent, activityName, failedUrl);
         break;
      default:
         handled = false;
      }
      return handled;
   }

   private boolean launchAfterDownloadCheck(final Context context, final Intent intent, final String activityName, final String failedUrl) {
      // The result comes from DownloadIntentHelper.handle; the condition only supplies the network
      // test and the download step.
      return DownloadIntentHelper.handle(intent, new DownloadCondition() {
         public boolean canProceed() {
            return NetworkUtils.isNetworkAvailable(context);
         }

         public void proceed() {
            // Copies the intent so the caller's intent keeps its component; only the copy targets
            // the plugin package and the requested activity.
            Intent pluginIntent = new Intent(intent);
            pluginIntent.setClassName(BasePlugin.this.getPackageName(), activityName);
            BasePlugin.this.downloadAndLaunch(context, pluginIntent, failedUrl);
         }
      });
   }

   private boolean launchInstalledPlugin(Context context, Intent intent, String activityName) {
      Intent pluginIntent = new Intent(intent);
      pluginIntent.setClassName(this.getPackageName(), activityName);
      // Direct options skip the loading screen, so PluginLauncher calls RePlugin.startActivity at
      // once and returns its result.
      return PluginLauncher.startPluginWithOptions(context, pluginIntent, PluginLaunchOptions.createDirect());
   }

   /**
    * Disabled (1) always gives false. Enabled but missing (2) first asks canHandleNow, which is
    * false by default; otherwise dispatchByState decides, and with the base isReadyState only
    * state 0 reaches openInPlugin. Example: state 2 with canHandleNow false goes to
    * dispatchByState(2), which returns false.
    */
   public final boolean canHandle(Context context, Intent intent) {
      int state = this.getInstallState();
      boolean handled = false;
      if(state != 1) {
         if(state == 2 && intent != null && this.canHandleNow(context, intent)) {
            handled = true;
         } else {
            handled = this.dispatchByState(state, context, intent);
         }
      }

      return handled;
   }

   /**
    * Default hook for state 2; a subclass overrides it to claim an intent while the plugin is not
    * installed.
    */
   protected boolean canHandleNow(Context context, Intent intent) {
      return false;
   }

   protected boolean dispatchByState(int state, Context context, Intent intent) {
      return this.isReadyState(state)?this.openInPlugin(context, intent):false;
   }

   protected boolean openInPlugin(Context context, Intent intent) {
      return false;
   }

   /**
    * Tests only installation, not the enabled flag. Installed plugins go through the loading
    * screen with default options, and missing ones open the download activity.
    */
   protected final boolean launchOrDownload(Context context, Intent intent, String failedUrl) {
      boolean handled;
      if(!this.isInstalled()) {
         handled = this.downloadAndLaunch(context, intent, failedUrl);
      } else {
         handled = this.launchViaHost(context, intent);
      }

      return handled;
   }

   private boolean launchViaHost(Context context, Intent intent) {
      // Default options keep loadingEnabled true and direct false, so PluginLauncher routes the
      // start through PluginLaunchActivity.
      return PluginLauncher.startPluginWithOptions(context, intent, PluginLaunchOptions.createDefault());
   }

   /**
    * Returns true unconditionally once startActivity has been called.
    */
   private boolean downloadAndLaunch(Context context, Intent intent, String failedUrl) {
      Intent downloadIntent = new Intent();
      // Theme settings read from the original intent are copied onto the download intent.
      ThemeConfig.fromIntent(intent).writeToIntent(downloadIntent);
      // Package and class come from AppContextHolder.appContext rather than the passed context, so
      // that holder must be set before this runs.
      downloadIntent.setPackage(AppContextHolder.appContext.getPackageName());
      downloadIntent.setClassName(AppContextHolder.appContext, PluginDownloadActivity.class.getName());
      // The full original intent travels under originIntent, and extraParam stays null when
      // failedUrl is null or empty.
      downloadIntent.putExtra("originIntent", intent);
      Bundle extraParam = null;
      if(!TextUtils.isEmpty(failedUrl)) {
         extraParam = new Bundle();
         extraParam.putString("failed_url", failedUrl);
      }

      downloadIntent.putExtra("extraParam", extraParam);
      // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
      if(!(context instanceof Activity)) {
         downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }

      context.startActivity(downloadIntent);
      return true;
   }

   /**
    * Package-private and non-final, so only subclasses in this package can widen what counts as
    * ready.
    */
   boolean isReadyState(int state) {
      return state == 0;
   }

   /**
    * PluginManager.findHandlingPlugin asks this to pick a handler; the base version never claims
    * an intent.
    */
   public boolean handleIntent(Context context, Intent intent) {
      return false;
   }

   public void onInit() {
   }

   public boolean needsUpdate() {
      return false;
   }

   /**
    * Always asks for auto-update, unlike PluginItem, which depends on the plugin existing.
    */
   public class AutoUpdatePluginItem extends PluginItem {
      public AutoUpdatePluginItem(String title, int iconRes, String errorDescription) {
         super(title, iconRes, errorDescription);
      }

      public AutoUpdatePluginItem() {
      }

      public boolean shouldDoAutoUpdate() {
         return true;
      }
   }

   /**
    * Inner class, so each item reports the names of the plugin instance that created it.
    */
   public class PluginItem extends PluginDownloadItem {
      private int iconRes = R.drawable.default_plugin_icon;
      private String errorDescription;
      private String title;

      public PluginItem() {
      }

      public PluginItem(String title, int iconRes, String errorDescription) {
         this.title = title;
         // -1 stands for no icon given and is replaced by the default icon.
         if(iconRes == -1) {
            iconRes = R.drawable.default_plugin_icon;
         }

         this.iconRes = iconRes;
         this.errorDescription = errorDescription;
      }

      public String getPluginName() {
         return BasePlugin.this.getPluginName();
      }

      public String getPackageName() {
         return BasePlugin.this.getPackageName();
      }

      public boolean shouldDoAutoUpdate() {
         // Defers to the inherited isPluginExist check.
         return this.isPluginExist();
      }

      public String getPluginTitle() {
         return this.title;
      }

      public String getLoadErrorAndTryWebDescription() {
         return this.errorDescription;
      }

      public int getPluginIcon() {
         return this.iconRes;
      }
   }
}
