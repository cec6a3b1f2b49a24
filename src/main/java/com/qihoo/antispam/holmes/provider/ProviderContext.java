/*
 * Forwards the HolmesContext calls, with the same arguments, to an implementation that
 * HolmesContextLoader creates during init.
 */
package com.qihoo.antispam.holmes.provider;

import android.content.Context;
import android.content.pm.PackageManager;

import com.qihoo.antispam.holmes.HolmesContextLoader;
import com.qihoo.antispam.holmes.config.HolmesConfig;
import com.qihoo.antispam.holmes.config.InitOptions;
import com.qihoo.antispam.holmes.config.RuntimeConfig;
import com.qihoo.antispam.holmes.interfaces.HolmesContext;

import java.io.IOException;

/**
 * Takes the implementation from HolmesContextLoader at init and forwards every call to it.
 */
public class ProviderContext implements HolmesContext {
    private HolmesContext delegate;

    @Override
    public void init(Context context, HolmesConfig config, InitOptions options) throws PackageManager.NameNotFoundException, IOException {
        // A new delegate is created on every init, so a second init replaces the first. Failures
        // in creation or in the delegate's own init propagate to the caller.
        delegate = HolmesContextLoader.INSTANCE.createContext(context);
        delegate.init(context, config, options);
    }

    @Override
    public void updateConfig(RuntimeConfig runtimeConfig) {
        // Before init, or when createContext threw, updates are dropped without notice.
        if (delegate != null) {
            delegate.updateConfig(runtimeConfig);
        }
    }
}
