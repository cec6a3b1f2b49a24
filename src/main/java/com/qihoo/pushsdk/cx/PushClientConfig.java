/*
 * Holds four vendor push keys as private static fields with getters only. All four start as empty
 * strings when the class loads.
 */
package com.qihoo.pushsdk.cx;

/**
 * Vendor push keys set in code. Empty values make the vendor managers read the manifest
 * meta-data (MIPUSH_APPID, MIPUSH_APPKEY, TALDALOR_APPKEY, TALDALOR_APPSECRET) instead.
 */
public class PushClientConfig {
    /**
     * Empty by default, which leads to the manifest meta-data being read instead.
     */
    private static String miuiAppId = "";
    private static String miuiAppKey = "";
    private static String oppoAppKey = "";
    private static String oppoAppSecret = "";

    public static String getMiuiAppId() {
        return miuiAppId;
    }

    public static String getMiuiAppKey() {
        return miuiAppKey;
    }

    public static String getOppoAppKey() {
        return oppoAppKey;
    }

    public static String getOppoAppSecret() {
        return oppoAppSecret;
    }
}
