// Stand-in for the maker's utility service (com.bpf.utility.UtilityService, process ":pfutility"):
// optimises a freshly installed APK's dex by loading it once with its own dex and library dirs.
package com.bpf.utility;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import dalvik.system.DexClassLoader;

public class UtilityService extends Service {
    private static final String ACTION_DEX_OPT = "com.bpf.utility.action.DEX_OPT";

    public static void sendDexOptCommand(Context context, String apkPath, String dexDir, String nativeLibDir) {
        Intent intent = new Intent(context, UtilityService.class).setAction(ACTION_DEX_OPT);
        intent.putExtra("apk", apkPath);
        intent.putExtra("dexDir", dexDir);
        intent.putExtra("libDir", nativeLibDir);
        try {
            context.startService(intent);
        } catch (RuntimeException ignore) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null || !ACTION_DEX_OPT.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new DexClassLoader(intent.getStringExtra("apk"), intent.getStringExtra("dexDir"),
                            intent.getStringExtra("libDir"), getClassLoader());
                } catch (Throwable ignore) {
                }
                stopSelf(startId);
            }
        }, "DexOpt").start();
        return START_NOT_STICKY;
    }
}
