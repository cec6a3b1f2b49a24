/*
 * A ResultTask that builds one JSON record per run from the resolved config and DeviceInfo, lets
 * the attached NativeCollector fill the nested hl object, then logs the record. timedCollector and
 * nativeCollector are plain public fields wired after construction, so each run uses whichever are
 * set at that moment. The collecting flag is static and shared by every instance in the process.
 */
package com.qihoo.antispam.holmes.core;

import com.qihoo.antispam.holmes.collector.NativeCollector;
import com.qihoo.antispam.holmes.collector.TimedCollector;
import com.qihoo.antispam.holmes.config.ResolvedConfig;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;

import launcher.DeviceInfo;
import launcher.HolmesLog;

/**
 * Collects the app and device context; the native part is added by the NativeCollector that joins
 * it, and a TimedCollector, if set, queues the next run.
 */
public class ContextCollector extends ResultTask {
    private static volatile boolean sCollecting;

    public final ResolvedConfig config;
    public TimedCollector timedCollector;
    public NativeCollector nativeCollector;
    private final ExecutorService executor;

    public ContextCollector(ResolvedConfig config, ExecutorService executor) {
        this.config = config;
        this.executor = executor;
    }

    /** True while a collection runs in this process. */
    public boolean checkCollecting() {
        return sCollecting;
    }

    @Override
    protected int compute() throws Exception {
        // Cleared in finally, so a JSONException or a failing native module still leaves the flag
        // false. The exception then propagates past timedCollector.next, so a failed run queues no
        // further run.
        sCollecting = true;
        try {
            JSONObject info = new JSONObject();
            info.put("appkey", config.appKey);
            info.put("channel", config.channel);
            info.put("product", config.productId);
            info.put("pkg", config.packageName);
            info.put("appver", config.appVersion);
            info.put("sdkver", config.sdkVersion);
            info.put("model", DeviceInfo.getModel());
            info.put("os", DeviceInfo.getOsVersion());
            JSONObject hl = new JSONObject();
            if (nativeCollector != null) {
                nativeCollector.collect(info, hl);
            }
            // Put after the native call so whatever the module wrote into hl is included.
            info.put("hl", hl);
            HolmesLog.info(null, "collected: %s", info);
        } finally {
            sCollecting = false;
        }
        if (timedCollector != null) {
            timedCollector.next(this);
        }
        return 0;
    }
}
