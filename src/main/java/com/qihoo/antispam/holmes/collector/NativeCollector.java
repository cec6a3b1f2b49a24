/*
 * Links one ContextCollector to a NativeModule. The constructor installs itself as the collector's
 * nativeCollector, replacing any earlier one. collect passes the shared info and hl objects to the
 * module with the app context taken from config.
 */
package com.qihoo.antispam.holmes.collector;

import com.qihoo.antispam.holmes.config.ResolvedConfig;
import com.qihoo.antispam.holmes.core.ContextCollector;
import com.qihoo.antispam.holmes.interfaces.NativeModule;

import org.json.JSONObject;

/**
 * Adds the native module's data to each collection of its ContextCollector.
 */
public class NativeCollector {
    public final ContextCollector contextCollector;
    private final ResolvedConfig config;
    private final NativeModule nativeModule;

    public NativeCollector(ContextCollector contextCollector, ResolvedConfig config, NativeModule nativeModule) {
        this.contextCollector = contextCollector;
        this.config = config;
        this.nativeModule = nativeModule;
        contextCollector.nativeCollector = this;
    }

    public void collect(JSONObject info, JSONObject hl) {
        nativeModule.buildEncryptData(config.context, info, hl);
    }
}
