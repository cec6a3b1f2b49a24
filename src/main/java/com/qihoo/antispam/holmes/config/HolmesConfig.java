/*
 * Plain mutable holder with no checks; ResolvedConfig reads it once, at construction.
 */
package com.qihoo.antispam.holmes.config;

/**
 * Settings the app passes to HolmesSdk.init.
 */
public class HolmesConfig {
    public String mAppkey;
    public String mChannel;
    public String mProductId;
    public String mAppVersionCode;
    public boolean mEnableLog;
    public boolean mDebugMode;
    public boolean mWaitCloudConfig;
}
