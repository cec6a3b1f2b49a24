/*
 * Writes into the given objects; ContextCollector nests hlJson afterwards.
 */
package com.qihoo.antispam.holmes.interfaces;

import android.content.Context;

import org.json.JSONObject;

public interface NativeModule {
    void buildEncryptData(Context context, JSONObject infoJson, JSONObject hlJson);
}
