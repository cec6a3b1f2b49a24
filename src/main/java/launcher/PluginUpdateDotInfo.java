package launcher;

/**
 * Versions of one plugin update.
 */
public class PluginUpdateDotInfo {
    private final String packageName;
    private long oldVersion;
    private long newVersion;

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
