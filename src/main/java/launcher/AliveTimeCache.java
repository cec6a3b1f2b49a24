/*
 * Records a timestamp in a private SharedPreferences file, the same file DataCache writes, and
 * reports whether that timestamp is older than six hours. One lazily created instance serves the
 * process, and only the Context passed on first use is ever read.
 */
package launcher;

import android.content.Context;
import android.content.SharedPreferences;

public class AliveTimeCache {

    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;

    private AliveTimeCache(Context context) {

        preferences = context.getSharedPreferences("allinance_datacache", Context.MODE_PRIVATE);

        if (preferences != null) {
            editor = preferences.edit();
        }

    }

    /**
     * Stored under key alivetime. apply() writes to disk in the background, so a later read still
     * sees the new value.
     */
    public void saveAliveTime(long aliveTime) {
        if (editor != null) {
            editor.putLong("alivetime", aliveTime);
            LogUtils.log("QihooAliveApi", " DataCache save at " + System.currentTimeMillis());
            editor.apply();
        }
    }

    public boolean isAliveTimeExpired() {
        long aliveTime = preferences.getLong("alivetime", 0);

        // 6 * 60 * 60 * 1000 is 21,600,000 ms. A time saved one hour ago gives false, while 0
        // (never saved) or a time more than six hours back gives true.
        if (aliveTime > 0 && (System.currentTimeMillis() - aliveTime) < 6 * 60 * 60 * 1000) {
            LogUtils.log("QihooAliveApi", "  alivetime " + System.currentTimeMillis());
            return false;
        }

        return true;
    }

    private static AliveTimeCache instance;

    public static AliveTimeCache getInstance(Context context) {
        if (instance == null) {
            synchronized (AliveTimeCache.class) {
                if (instance == null) {
                    instance = new AliveTimeCache(context);
                }
            }
        }

        return instance;
    }

}
