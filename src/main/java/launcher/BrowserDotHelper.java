package launcher;

import com.qihoo.browser.util.DottingUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Stats event for a plugin update, with the version it replaced.
 */
public class BrowserDotHelper {
    private final String packageName;
    private long currentVersion;

    public BrowserDotHelper(String packageName) {
        this.packageName = packageName;
    }

    public void setCurrentVersion(long version) {
        currentVersion = version;
    }

    public void dottingInstallSuccess(long newVersion) {
        Map<String, String> map = new HashMap<>(3);
        map.put("pn", packageName);
        map.put("old_ver", String.valueOf(currentVersion));
        map.put("new_ver", String.valueOf(newVersion));
        DottingUtil.onEvent("plugin_update_success", map);
    }
}
