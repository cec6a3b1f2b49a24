package launcher;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra V5 update parameters kept in their own preference file; only string values count.
 */
public class PrefStore {
    private final SharedPreferences prefs;

    public PrefStore(Context context) {
        prefs = context.getSharedPreferences("v5_update_params", Context.MODE_PRIVATE);
    }

    public Map<String, String> getAll() {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                result.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return result;
    }
}
