/*
 * Returns PluginParams only for a non-null bundle whose ver is 1. A missing ver reads as 0 and
 * yields null.
 */
package launcher;

import android.os.Bundle;

public class PluginParamsParser {
    public static PluginParams parse(Bundle params) {
        if (params == null) {
            return null;
        }

        int ver = params.getInt("ver");
        if (ver != 1) {
            return null;
        }

        return new PluginParams(params);
    }
}
