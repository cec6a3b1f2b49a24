// Stand-in for the push SDK's vendor-channel pick (com.qihoo.manufacturer): on start it asks the vendor
// managers' device checks, creates the one whose check passes (none on other devices), registers it
// and keeps it as the active manager.
package com.qihoo.manufacturer;

import android.content.Context;

import com.taldalor.TaldaLorManager;
import com.velvarix.MiuiPushManager;

public class ManufacturerManager {
    private static AbstractPushManager pushManager;

    public static AbstractPushManager getPushManager() {
        return pushManager;
    }

    public static void start(Context context) {
        if (MiuiPushManager.checkMiUiDevice(context)) {
            pushManager = new MiuiPushManager(context);
        } else if (TaldaLorManager.checkOPPODevice(context)) {
            pushManager = new TaldaLorManager(context);
        } else {
            pushManager = null;
        }
        if (pushManager != null) {
            pushManager.register(context);
        }
    }
}
