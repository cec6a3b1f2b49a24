// Stand-in for the maker's QOS device-id SDK (com.qihoo360.qos). The real SDK asks the phone vendor's id
// service (MSA) for the OAID; this host has no such service, so the ids come back empty, on a background
// thread as with the SDK.
package com.qihoo360.qos;

import android.content.Context;

import java.util.EnumSet;

public class QosSdk {
    private static volatile boolean msaDisabled;

    public static void disableMsaSdk() {
        msaDisabled = true;
    }

    public static void getDeviceIdsAsync(Context context, EnumSet<IdFeature> features, final DeviceIdCallback callback) {
        if (callback == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onValue(new DeviceIdInfo(null));
            }
        }, "qos-ids").start();
    }
}
