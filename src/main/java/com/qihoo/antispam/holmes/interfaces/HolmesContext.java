/*
 * Contract for the SDK's entry object. init builds it from the app's settings and may fail on a
 * package lookup or on I/O; updateConfig applies later changes.
 */
package com.qihoo.antispam.holmes.interfaces;

import android.content.Context;
import android.content.pm.PackageManager;

import com.qihoo.antispam.holmes.config.HolmesConfig;
import com.qihoo.antispam.holmes.config.InitOptions;
import com.qihoo.antispam.holmes.config.RuntimeConfig;

import java.io.IOException;

public interface HolmesContext {
    void init(Context context, HolmesConfig config, InitOptions options) throws PackageManager.NameNotFoundException, IOException;

    void updateConfig(RuntimeConfig runtimeConfig);
}
