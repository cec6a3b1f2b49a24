/*
 * Caches strings by key in the same private SharedPreferences file that AliveTimeCache uses, with
 * one shared timestamp under key time. One lazily created instance serves the process, built from
 * the Context given on first use.
 */
package launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class DataCache {

    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;

    private DataCache(Context context) {

        preferences = context.getSharedPreferences("allinance_datacache", Context.MODE_PRIVATE);

        if (preferences != null) {
            editor = preferences.edit();
        }
    }

    protected void saveData(String key, String data) {
        if (editor != null) {
            editor.putString(key, data);
            // The timestamp is shared, not per key: saving any entry restarts the seven-day age of
            // every entry.
            editor.putLong("time", System.currentTimeMillis());
            LogUtils.log("QihooAliveApi", " DataCache save at " + System.currentTimeMillis());
            editor.apply();
        }
    }

    protected String readData(String key) {
        String data = preferences.getString(key, null);
        long time = preferences.getLong("time", 0);

        // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, which still fits in an int. An entry saved
        // three days ago is returned; one saved eight days ago gives null.
        if (!TextUtils.isEmpty(data) && time > 0 && (System.currentTimeMillis() - time) < 7 * 24 * 60 * 60 * 1000) {
            LogUtils.log("QihooAliveApi", "DataCache read at " + System.currentTimeMillis() + "  value = " + data);
            return data;
        }
        return null;
    }

    private static volatile DataCache instance;

    public static DataCache getInstance(Context context) {
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache(context);
                }
            }
        }

        return instance;
    }

}
