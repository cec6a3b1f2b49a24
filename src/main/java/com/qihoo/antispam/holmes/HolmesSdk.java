/*
 * Public entry point that creates a single HolmesContext and forwards configuration to it. init
 * picks a provider-backed or fallback context from SdkSettings, sets log verbosity, fills in a
 * missing channel and product id on the caller's HolmesConfig, and then calls the context's init.
 * updateConfig requires init to have run first. Both methods lock on the class, so they never run
 * at the same time as each other.
 */
package com.qihoo.antispam.holmes;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.antispam.holmes.config.HolmesConfig;
import com.qihoo.antispam.holmes.config.InitOptions;
import com.qihoo.antispam.holmes.config.SdkSettings;
import com.qihoo.antispam.holmes.config.RuntimeConfig;
import com.qihoo.antispam.holmes.interfaces.HolmesContext;
import com.qihoo.antispam.holmes.provider.ProviderContext;

import launcher.HolmesLog;

public class HolmesSdk {

    /**
     * Non-null from the moment init chooses an implementation, even if the later init call throws.
     * A failed init therefore still blocks another init and lets updateConfig through.
     */
    private static HolmesContext contextImpl;

    public static void init(Context context, HolmesConfig config) {
        synchronized (HolmesSdk.class) {
            if (config == null) {
                HolmesLog.warn(null, "%s", "config is null");
                return;
            } else if (contextImpl != null) {
                HolmesLog.error(new Throwable(), "sdk already inited.");
                return;
            }
            if (config.mEnableLog) {
                HolmesLog.level = Log.DEBUG;
            } else {
                HolmesLog.level = Integer.MAX_VALUE;
            }
            // Debug mode is checked after the log flag, so its level wins whichever branch ran
            // above.
            if (config.mDebugMode) {
                HolmesLog.level = 1;
            }

            if (SdkSettings.useProvider) {
                HolmesSdk.contextImpl = new ProviderContext();
            } else {
               HolmesSdk.contextImpl = new FallbackContext();
            }

            try {
                InitOptions options = new InitOptions();
                options.sdkVersion = SdkSettings.sdkVersion;
				options.buildVersion = SdkSettings.buildVersion;
                fillChannel(context, config);
                checkAppVersion(context, config);
                // The caller's config object is changed here: waiting for cloud config is forced
                // on, and an empty product id gets the SDK default.
                config.mWaitCloudConfig = true;
                if (TextUtils.isEmpty(config.mProductId)) {
                    config.mProductId = SdkSettings.defaultProductId;
                }

              HolmesSdk.contextImpl.init(context, config, options);
            } catch (Throwable e) {
                HolmesLog.warn(e, e.toString());
            }

        }
    }

    public static void updateConfig(Context context, RuntimeConfig runtimeConfig) {
        synchronized (HolmesSdk.class) {
            if (contextImpl == null) {
                HolmesLog.warn(null, "must call init first.");
                return;
            } else if (runtimeConfig == null) {
                HolmesLog.warn(null, "config is null");
                return;
            }
            try {
              HolmesSdk.contextImpl.updateConfig(runtimeConfig);
            } catch (Throwable e) {
                HolmesLog.warn(e, "updateConfig error.");
            }
        }

    }


    private static void fillChannel(Context context, HolmesConfig config) {
        try {
            if (TextUtils.isEmpty(config.mChannel)) {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // metaData is null when the manifest declares none. The resulting exception is
                // caught below and the channel stays empty.
                String channel = appInfo.metaData.getString("DC_CHANNEL");
                if (!TextUtils.isEmpty(channel)) {
                    config.mChannel = channel;
                }
            }
        } catch (Throwable e) {
            HolmesLog.warn(e, "channel not set.");
        }
    }

    private static void checkAppVersion(Context context, HolmesConfig config) {
        try {
            if (TextUtils.isEmpty(config.mAppVersionCode)) {
                // A missing app version code is only logged; init continues.
                Log.e("", "AppVersionCode not set.");
            }
        } catch (Throwable e) {
            HolmesLog.warn(e, "AppVersionCode not set.");
        }
    }
}
