package launcher;

import android.content.Context;

import com.qihoo.browser.util.DottingUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Stats events of the plugin download and install pipeline.
 */
public class QDasDotHelper {
    private static QDasDotHelper instance;

    public static synchronized QDasDotHelper getInstance(Context context) {
        if (instance == null) {
            instance = new QDasDotHelper();
        }
        return instance;
    }

    public void dotDownloadSuccess(String path) {
        dot("plugin_download_success", "path", path);
    }

    public void dottingInstallStart(String path) {
        dot("plugin_install_start", "path", path);
    }

    public void dotInstallSuccess(String packageName, String version) {
        dottingInstallSuccess(packageName, version);
    }

    public void dottingInstallSuccess(String packageName, String version) {
        Map<String, String> map = new HashMap<>(2);
        map.put("pn", packageName);
        map.put("ver", version);
        DottingUtil.onEvent("plugin_install_success", map);
    }

    public void dotInstallFailed(String pairList) {
        dottingInstallFailed(pairList);
    }

    public void dottingInstallFailed(String pairList) {
        dot("plugin_install_failed", "info", pairList);
    }

    public void dotPluginUpdate(PluginUpdateDotInfo info) {
        Map<String, String> map = new HashMap<>(3);
        map.put("pn", info.packageName);
        map.put("old_ver", String.valueOf(info.oldVersion));
        map.put("new_ver", String.valueOf(info.newVersion));
        DottingUtil.onEvent("plugin_update_success", map);
    }

    private void dot(String event, String key, String value) {
        Map<String, String> map = new HashMap<>(1);
        map.put(key, value);
        DottingUtil.onEvent(event, map);
    }
}
