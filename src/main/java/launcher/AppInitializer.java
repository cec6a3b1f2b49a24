package launcher;

import android.content.Context;

import com.qihoo.browser.util.SystemInfo;

/**
 * Start-up work that needs no consent, done once per process: the install channel is read from
 * the package (asset or system file) and stored for the stats sent after consent.
 */
public class AppInitializer {
    private static final AppInitializer instance = new AppInitializer();
    private boolean initialized;

    public static AppInitializer getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        SystemInfo.getChannel();
    }
}
