/*
 * Registers plugin component redirections with RePlugin for the current process. initHooks reads
 * the process name, then gives each of the three register methods its own callback. Each callback
 * forwards a (plugin name, class name) pair to RePlugin.registerHookingClass, keyed by the bare
 * class name and pointing at a component name built from the plugin name and that same class name.
 * The register methods hold fixed tables of activities, services and receivers and push each entry
 * through whatever ResultCallback they receive, so they can also be used just to walk the tables.
 * Which groups of entries are emitted is decided by matchesProcess.
 */
package com.qihoo.browser;

import com.qihoo.browser.launcher.LauncherApplication;
import com.qihoo.browser.launcher.ProcessUtils;
import com.qihoo360.replugin.RePlugin;

import launcher.ResultCallback;

/**
 * Holds only static members and keeps no state, so each initHooks call passes the same pairs to
 * RePlugin again.
 */
public final class HookRegistrar {

    /**
     * Needs LauncherApplication to have an instance, since the process name is looked up from it;
     * the name is then handed unchanged to each register method.
     */
    public static void initHooks() {
        final String processName = ProcessUtils.getProcessName(LauncherApplication.getInstance());
        // Activities are handled first, then services, then receivers; each register method calls
        // the callback directly, one entry at a time, so a whole table is finished before the next
        // begins.
        registerActivities(processName, new ResultCallback() {
            @Override
            public void onResult(String pluginName, String componentName) {
                // For example, the pair ("solrador", "com.qihoo.browser.BrowserActivity") is
                // registered under "com.qihoo.browser.BrowserActivity" with the component built
                // from "solrador" and that class name, and null as the last argument.
                RePlugin.registerHookingClass(componentName, RePlugin.createComponentName(pluginName, componentName), null);
            }
        });
        // Same forwarding as the activity callback, applied to the service table.
        registerServices(processName, new ResultCallback() {
            @Override
            public void onResult(String pluginName, String componentName) {
                RePlugin.registerHookingClass(componentName, RePlugin.createComponentName(pluginName, componentName), null);
            }
        });
        // Same forwarding again, applied to the receiver table.
        registerReceivers(processName, new ResultCallback() {
            @Override
            public void onResult(String pluginName, String componentName) {
                RePlugin.registerHookingClass(componentName, RePlugin.createComponentName(pluginName, componentName), null);
            }
        });
    }

    /**
     * Emits activity entries as (plugin name, class name) in table order. The first branch ends
     * with return, so the renderer-process branch is reached only when the main-process check is
     * false, and that branch emits nothing.
     */
    public static void registerActivities(String processName, ResultCallback callback) {
        // matchesProcess returns true for any arguments, null included, so this block runs for
        // every process name.
        if (matchesProcess(processName, "com.qihoo.browser")) {
            // Most entries go to "solrador"; the entries at the end go to "castscreenx", "sharex",
            // "zipx", "adx", "quabera" and "answerx". Strings are passed exactly as written, so
            // renaming a class inside a plugin needs the matching string changed here.
            callback.onResult("solrador", "com.qihoo.browser.kantumode.KantuModeActivity");
            callback.onResult("solrador", "com.qihoo.webvideo.VideoPlayActivity");
            callback.onResult("solrador", "com.qihoo.browser.BrowserActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.AddGridSiteActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SingleTabActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.PrivacySettingActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingCommonActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingSearchEngineActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingDefaultBrowserActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingExtendFunctionActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.MineActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.UserExpPreferenceActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.InfoFromPcBindingActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.InfoFromPcActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.InfoFromPCTextActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.InfoFromPCImageActivity");
            callback.onResult("solrador", "com.qihoo.browser.infofrompc.InfoFromPCViewPagerActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.PCBindManagementActivity");
            callback.onResult("solrador", "com.qihoo.browser.browser.download.ui.DownloadPathSelectorActivity");
            callback.onResult("solrador", "com.qihoo.browser.browser.download.ui.DownloadActivity");
            callback.onResult("solrador", "com.qihoo.browser.browser.download.SizeLimitActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingRotateScreenActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingUAActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingPowerProtectActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingAdFilterInstallActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingAdMarkActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingAdMarkRuleActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingFlipModeActivity");
            callback.onResult("solrador", "com.qihoo.browser.chargingprotect.ChargingProtectActivity");
            callback.onResult("solrador", "com.qihoo.browser.homepage.news.NewsScreenLockActivity");
            callback.onResult("solrador", "com.bralemex.qlockscreen.QLockScreenActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingClearTraceActivity");
            callback.onResult("solrador", "com.qh.mse.activity.FavoritesAndHistoryActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingAboutActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.AddFavoritesActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.FontSettingActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingDigitalLabActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingBottomToolbarActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingCustomThemeActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingCustomHomePageActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingHomeWebSetActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingChamelonActivity");
            // This class name was already emitted earlier in the table, so the callback receives
            // this pair twice.
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingRotateScreenActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingUserUAActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingUAAddActivity");
            callback.onResult("solrador", "com.qihoo.browser.barcodescanner.BarcodeScanActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.SettingMessagePushActivity");
            callback.onResult("solrador", "com.qihoo.browser.browser.weather.CityChooseActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.FrequentAddDiyActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.FavoritesFolderActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.FavoritesMoveActivity");
            // Classes from other packages are listed under "solrador" as well; the plugin name
            // passed here, not the Java package, decides which plugin the component name points
            // to.
            callback.onResult("solrador", "com.mediav.ads.sdk.adcore.MvActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.TimeMachineGuideActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.TimeMachineActivity");
            callback.onResult("solrador", "com.qihoo360.newssdk.page.ChannelEditorPage");
            callback.onResult("solrador", "com.qihoo360.newssdk.page.NewsImagePage");
            callback.onResult("solrador", "com.qihoo360.newssdk.page.NewsVideoPage");
            callback.onResult("solrador", "com.qihoo360.newssdk.page.NewsWebViewPage");
            callback.onResult("solrador", "com.qihoo360.newssdk.page.NewsNativeWebPage");
            callback.onResult("solrador", "com.qihoo360.newssdk.page.CommentInfoPage");
            callback.onResult("solrador", "com.qihoo360.newssdk.page.CityListActivity");
            callback.onResult("solrador", "com.qihoo.browser.browser.download.ui.DownloadChildActivity");
            callback.onResult("solrador", "com.qihoo.browser.browser.download.ui.DownloadImageActivity");
            callback.onResult("solrador", "com.qihoo.browser.browser.download.ui.ImgFolderDetailActivity");
            callback.onResult("solrador", "com.qihoo.browser.browser.download.ui.SaveWebPagesActivity");
            callback.onResult("solrador", "com.qihoo.browser.pullalive.PullActivity");
            callback.onResult("solrador", "com.qihoo.browser.pullalive.PullAliveActivity");
            callback.onResult("solrador", "com.qihoo.browser.pullalive.RemindNewsActivity");
            callback.onResult("solrador", "com.qihoo.browser.browser.autofill.ui.AccountManagerActivity");
            callback.onResult("solrador", "com.qihoo.browser.browser.video.VideoActivity");
            callback.onResult("solrador", "com.qihoo.browser.browser.video.VideoDownloadActivity");
            callback.onResult("solrador", "com.qihoo.browser.kantumode.ImageInfoActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.CancellationAccountActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.CommonEditActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.FavoriteActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.VideoPageActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.NewsFavoriteActivity");
            callback.onResult("solrador", "com.qihoo.browser.activity.NetStateActivity");
            // From here on, the entries go to plugins other than "solrador"; their position only
            // changes the order of the callback calls.
            callback.onResult("castscreenx", "com.qihoo.screencast.HorizontalActivity");
            callback.onResult("sharex", "com.qihoo.browser.share.ShareMainActivity");
            // Classes named as dialogs go through the activity table like any other entry.
            callback.onResult("zipx", "com.qihoo.browser.zip.dialog.InputPassWordDialog");
            callback.onResult("zipx", "com.qihoo.browser.zip.dialog.PasswordErrorDialog");
            callback.onResult("zipx", "com.qihoo.browser.zip.dialog.UnzipConfirmDialog");
            callback.onResult("adx", "com.qihoo.browser.adsdk.activity.SplashDelegateActivity");
            callback.onResult("adx", "com.qihoo360.newssdkad.activity.BannerSplashActivity");
            callback.onResult("quabera", "com.qh.mse.freenovel.page.TextBarActivity");
            callback.onResult("answerx", "com.qh.mse.answer.activity.DialogActivity");
            callback.onResult("answerx", "com.qh.mse.answer.activity.MainActivity");
            callback.onResult("answerx", "com.qh.mse.answer.activity.ScreenActivity");
            // Stops here so the renderer-process check below does not run after the main-process
            // entries have been emitted.
            return;
        }
        // Reached only when the main-process check is false; it returns without emitting, so this
        // process gets no activity entries.
        if (matchesProcess(processName, "com.qihoo.browser:renderer_process0")) {
            return;
        }
    }

    /**
     * Unlike the other two register methods, neither block here returns, so both checks are
     * evaluated and a process that matches both gets both sets.
     */
    public static void registerServices(String processName, ResultCallback callback) {
        // With matchesProcess true for any input, this block and the renderer block below both
        // run, so every process emits all five service entries, with the four main-process ones
        // first.
        if (matchesProcess(processName, "com.qihoo.browser")) {
            callback.onResult("solrador", "com.qihoo.browser.settings.SettingService");
            callback.onResult("solrador", "com.qihoo.browser.browser.download.DownloadService");
            callback.onResult("solrador", "com.qihoo.speechrecognition.QihooRecognitionService");
            callback.onResult("solrador", "com.mediav.ads.sdk.service.MvService");
        }
        if (matchesProcess(processName, "com.qihoo.browser:renderer_process0")) {
            // Emitted after the main-process services whenever both checks pass.
            callback.onResult("solrador", "com.qihoo.webkit.extension.process.RendererProcessService0");
        }
    }

    /**
     * Same shape as registerActivities: one receiver in the main-process branch followed by
     * return, then an empty renderer branch.
     */
    public static void registerReceivers(String processName, ResultCallback callback) {
        if (matchesProcess(processName, "com.qihoo.browser")) {
            callback.onResult("solrador", "com.qihoo.browser.infofrompc.InfoAutoDeleteReceiver");
            // The early return skips the renderer branch whenever this branch matches.
            return;
        }
        if (matchesProcess(processName, "com.qihoo.browser:renderer_process0")) {
            return;
        }
    }

    /**
     * Returns true without reading either argument, so every group is selected regardless of
     * processName or targetProcessName.
     */
    private static boolean matchesProcess(String processName, String targetProcessName) {
        return true;
    }
}
