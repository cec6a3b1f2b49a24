/*
 * Eager singleton whose init triggers the channel lookup; the returned value is discarded and the
 * context argument is not used.
 */
package launcher;

import android.content.Context;

import com.qihoo.browser.util.SystemInfo;

/**
 * Start-up work that needs no consent: the install channel is read from the package (asset or
 * system file) and stored for the stats sent after consent.
 */
public class AppInitializer {
    private static final AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance() {
        return instance;
    }

    public void init(Context context) {
        SystemInfo.getChannel();
    }
}
