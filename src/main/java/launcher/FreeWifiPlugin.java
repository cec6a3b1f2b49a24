/*
 * Singleton plugin registered as "freewifix" with package "com.qh.mse.freewifi". It exposes one
 * download item whose auto-update is turned off on devices matched by the DeviceUtils check.
 */
package launcher;

import com.qh.mse.R;
import com.qihoo.browser.plugin.BasePlugin;
import com.qihoo.browser.plugin.download.PluginDownloadItem;

public class FreeWifiPlugin extends BasePlugin {

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static FreeWifiPlugin instance = new FreeWifiPlugin();

    private PluginDownloadItem pluginItem = new PluginItem("免费WiFi", R.drawable.freewifi_plugin_icon, "加载失败") {
        @Override
        public boolean shouldDoAutoUpdate() {
            return !DeviceUtils.isHuaweiOrHonor();
        }
    };

    public static FreeWifiPlugin getInstance() {
        return instance;
    }

    private FreeWifiPlugin() {
        super("freewifix", "com.qh.mse.freewifi");
    }

    @Override
    public PluginDownloadItem getPluginItem() {
        return pluginItem;
    }
}
