/*
 * Singleton plugin registered as "solrador" with package "com.qh.mse.browser". Its download item
 * auto-updates only once ChannelDemand reports that the install time is no longer within its
 * limit. It takes its current version from RePlugin.
 */
package launcher;

import com.qihoo.browser.plugin.AppContextHolder;
import com.qihoo.browser.plugin.BasePlugin;
import com.qihoo.browser.plugin.download.PluginDownloadItem;
import com.qihoo.browser.util.ChannelDemand;
import com.qihoo360.replugin.RePlugin;

public class SolradorPlugin extends BasePlugin {

    private static SolradorPlugin instance = new SolradorPlugin();

    private PluginDownloadItem pluginItem = new SolradorDownloadItem();

    /**
     * A non-static inner class, so the item belongs to the singleton that creates it.
     */
    private class SolradorDownloadItem extends PluginItem {

        @Override
        public boolean shouldDoAutoUpdate() {
            return !ChannelDemand.isInstallTimeWithinLimit(AppContextHolder.appContext);
        }

        @Override
        public long getCurrentPluginVersion() {
            // The current version is read from RePlugin's record for "solrador".
            return RePlugin.getPluginVersion("solrador");
        }
    }

    public static SolradorPlugin getInstance() {
        return instance;
    }

    private SolradorPlugin() {
        super("solrador", "com.qh.mse.browser");
    }

    @Override
    public PluginDownloadItem getPluginItem() {
        return pluginItem;
    }
}
