/*
 * Bridges to the native Holmes library. The static block loads it when the class initializes and,
 * on failure, posts a text report with the SDK version, device model, OS version and error to
 * SdkSettings.errorReportUrl. buildEncryptData calls the native collector only when that load
 * succeeded.
 */
package com.qihoo.antispam.holmes;

import android.content.Context;
import android.util.Log;

import com.qihoo.antispam.holmes.config.SdkSettings;
import com.qihoo.antispam.holmes.interfaces.NativeModule;

import launcher.DeviceInfo;
import launcher.HttpClient;

import org.json.JSONObject;

public class NativeModuleImpl implements NativeModule {
    public static native void collectDeviceInfo(Context context, JSONObject devInfo, JSONObject hlData);

    public static native String get_version();

    /**
     * Stays false after a failed load, which makes buildEncryptData do nothing.
     */
    private static boolean sLoadSuccess;

    static {
        try {
            if (!sLoadSuccess) {
                System.loadLibrary("Holmes");
                sLoadSuccess = true;
                Log.e("holmes", "load library Success.");
            }
        } catch (Throwable e) {
            Log.e("holmes", "load library error:" + e.toString());
            String model = DeviceInfo.getModel();
            String osVersion = DeviceInfo.getOsVersion();
            String error = e.toString();
            String content = "loadLibraryerror:sdkver:" + SdkSettings.sdkVersion + ":Devicemodel:" + model + ":OsVersion:" + osVersion + ":error:" + error;
            HttpClient.send("POST", SdkSettings.errorReportUrl, content.getBytes());

        }
    }

    @Override
    public void buildEncryptData(Context context, JSONObject infoJson, JSONObject hlJson) {
        // Without the library, the two JSON objects are left as they were passed in.
        if (sLoadSuccess) {
            collectDeviceInfo(context, infoJson, hlJson);
        }

    }

}
