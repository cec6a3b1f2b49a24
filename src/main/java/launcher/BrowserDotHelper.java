/*
 * Fills one update stats record per package. The old version is sent only if setCurrentVersion ran
 * before dottingInstallSuccess, which adds the new version and hands the record to the stats
 * helper.
 */
package launcher;

/**
 * Stats event for a plugin update, with the version it replaced.
 */
public class BrowserDotHelper {
    private final PluginUpdateDotInfo info;

    public BrowserDotHelper(String packageName) {
        info = new PluginUpdateDotInfo(packageName);
    }

    public void setCurrentVersion(long version) {
        info.setOldVersion(version);
    }

    public void dottingInstallSuccess(long newVersion) {
        info.setNewVersion(newVersion);
        QDasDotHelper.getInstance(null).dotPluginUpdate(info);
    }
}
