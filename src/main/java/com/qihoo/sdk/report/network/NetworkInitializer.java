/*
 * Copies policy flag 12 into NetworkState.immediateReport. The flag is on unless the policy string
 * has '0' at that index, which includes any string shorter than 13 characters.
 */
package com.qihoo.sdk.report.network;

import android.content.Context;

import com.qihoo.sdk.report.config.ConfigManager;

public class NetworkInitializer {
    /** Policy flag 12 of the server config turns on the immediate upload on network changes. */
    public static void init(Context context) {
        NetworkState.immediateReport = ConfigManager.getPolicy(context).isEnabled(12);
    }
}
