/*
 * Exposes the wallet feature as a BasePlugin singleton and routes matching intents to an activity
 * in the plugin's package. handleIntent only decides whether an intent belongs here; openInPlugin
 * builds the explicit intent and passes it to launchOrDownload.
 */
package com.qihoo.browser.plugin.wallet;

import android.content.Context;
import android.content.Intent;

import com.qh.mse.R;
import com.qihoo.browser.plugin.AppContextHolder;
import com.qihoo.browser.plugin.BasePlugin;
import com.qihoo.browser.plugin.download.PluginDownloadItem;

public class WalletPlugin extends BasePlugin {

    /**
     * Built during class initialization, and the constructor reads AppContextHolder.appContext, so
     * that context must be set before WalletPlugin is first used.
     */
    private static WalletPlugin instance = new WalletPlugin();

    public static WalletPlugin getInstance() {
        return instance;
    }

    private PluginDownloadItem downloadItem;

    private WalletPlugin() {
        super("walletx", "com.qh.mse.wallet");
        downloadItem = new AutoUpdatePluginItem(AppContextHolder.appContext.getResources().getString(R.string.plugin_wallet_title),
                R.drawable.push_hongbao, "加载失败");
    }

    @Override
    public PluginDownloadItem getPluginItem() {
        return downloadItem;
    }

    @Override
    public boolean handleIntent(Context context, Intent intent) {
        // Matches the intent's type against the same "walletx" passed to super; a null intent
        // gives false.
        if (intent != null && "walletx".equals(intent.getType())) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean openInPlugin(Context context, Intent intent) {
        // Copying keeps the caller's data and extras while the target component is replaced.
        Intent newIntent = new Intent(intent);
        newIntent.setClassName(getPackageName(), "com.qihoo360.mobilesafe.apullportal.RaffleActivity");
        // Needed because the context may not be an Activity.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launchOrDownload(context, newIntent, "");
    }

    @Override
    protected boolean canHandleNow(Context context, Intent intent) {
        // This is not only a check: it returns openInPlugin's result, so it goes through
        // launchOrDownload.
        return openInPlugin(context, intent);
    }
}
