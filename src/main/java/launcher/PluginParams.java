/*
 * Typed getters over a non-null Bundle. Absent flags read as false, and an absent name reads as
 * null.
 */
package launcher;

import android.os.Bundle;

/**
 * 包装以Bundle传入的插件参数，方便读取。
 */
public class PluginParams {
    private Bundle extras;

    public PluginParams(Bundle bundle) {
        this.extras = bundle;
    }

    public String getName() {
        return extras.getString("name");
    }

    public boolean isSendToDesktop() {
        return extras.getBoolean("send2QihooDesktop", false);
    }

    public boolean isSkipCheckExist() {
        return extras.getBoolean("skipCheckExist", false);
    }
}
