package launcher;

/**
 * Versions of one plugin update, for QDasDotHelper.dotPluginUpdate.
 */
public class PluginUpdateDotInfo {
    final String packageName;
    long oldVersion;
    long newVersion;

    public PluginUpdateDotInfo(String packageName) {
        this.packageName = packageName;
    }

    public void setOldVersion(long oldVersion) {
        this.oldVersion = oldVersion;
    }

    public void setNewVersion(long newVersion) {
        this.newVersion = newVersion;
    }
}
