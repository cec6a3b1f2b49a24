/*
 * Loads the feed service plugin APK into its own DexClassLoader and drives it through one
 * InvocationHandler returned by the plugin's static Entry.create. The constructor's order matters:
 * loading the class loader sets pluginPath, the plugin context needs that path, and createEntry
 * needs both the loader and the context. Each public method passes its own integer code as the
 * first invoke argument and casts the result. One instance per process is created lazily with
 * double-checked locking.
 */
package com.qihoo.browser.plugin.feed;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import launcher.ApkLoader;
import launcher.PluginDirectory;
import launcher.PluginDirs;
import launcher.ApkPluginInfo;
import launcher.ProcessLocker;

public class FeedPluginProxy {
    /**
     * volatile makes the double-checked lock publish a fully constructed instance to other
     * threads.
     */
    private static volatile FeedPluginProxy instance;

    private InvocationHandler handler;
    private ClassLoader classLoader;
    private final Context context;
    private final PluginContextWrapper pluginContext;
    private ProcessLocker processLocker;
    private String pluginPath;

    /**
     * Only the first caller's Context is used; later calls return the same instance whatever c is.
     */
    public static FeedPluginProxy getInstance(Context c) {
        if (instance == null) {
            synchronized (FeedPluginProxy.class) {
                if (instance == null) {
                    instance = new FeedPluginProxy(c);
                }
            }
        }
        return instance;
    }

    FeedPluginProxy(Context c) {
        // Keeps the application context so the singleton does not hold on to an activity or
        // service.
        this.context = c.getApplicationContext();
        loadPluginClassLoader(context);
        pluginContext = createPluginContext();
        // If loading failed, handler is null; each public method then hits a NullPointerException,
        // which its catch block prints, and bind and getBinder return null.
        handler = createEntry(pluginContext, createProxyHandler());
    }

    @NonNull
    private InvocationHandler createProxyHandler() {
        // The handler given to the plugin returns null for every call it receives.
        return new InvocationHandler() {
            @Override
            public Object invoke(Object object, Method method, Object[] objects) {
                return null;
            }
        };
    }

    /**
     * Returns null if the wrapper constructor throws, which makes createEntry return null as well.
     */
    private PluginContextWrapper createPluginContext() {
        PluginContextWrapper wrapper;
        try {
            wrapper = new PluginContextWrapper(context, pluginPath, classLoader);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return wrapper;
    }

    private synchronized ClassLoader loadPluginClassLoader(Context context) {
        try {
            if (classLoader == null) {
                // A null info leaves classLoader null, and the whole proxy inactive.
                ApkPluginInfo info = ApkLoader.getInstance().getApk(context, "com.qihoo.browser.feedservice");
                if (info != null) {
                    PluginDirectory pluginDirectory = new PluginDirectory(
                            PluginDirs.getVersionDir(context, info.getPackageName(), (int) info.getVersion()));
                    File apk = pluginDirectory.getBaseApkFile(false);
                    File dexDir = pluginDirectory.getDexDir(true);
                    File libDir = pluginDirectory.getLibDir(false);
                    // The parent is the parent of this class's loader, so the host app's own
                    // classes are skipped when the plugin resolves classes.
                    classLoader = new DexClassLoader(apk.getAbsolutePath(), dexDir.getAbsolutePath(), libDir.getAbsolutePath(), getClass().getClassLoader().getParent());
                    // The lock stays held in processLocker for the singleton's lifetime. tryLock's
                    // result does not stop loading.
                    lockPluginDir(context, pluginDirectory.getLockFile());
                    // pluginPath is set only here; createPluginContext reads it afterwards.
                    pluginPath = pluginDirectory.getBaseApkFile(false).getAbsolutePath();
                }
            }
        } catch (Exception e) {
        }
        return classLoader;
    }

    private boolean lockPluginDir(Context context, File lockFile) {
        // Runs once per instance, because the caller only reaches it while classLoader is still
        // null.
        processLocker = new ProcessLocker(context, lockFile.getAbsolutePath());
        return processLocker.tryLock();
    }

    private synchronized InvocationHandler createEntry(Context context, InvocationHandler proxy) {
        if (classLoader == null || context == null) {
            return null;
        }

        try {
            // Entry is loaded by name from the plugin loader; create is invoked with a null
            // receiver, so it must be static.
            Class<?> entryClass = classLoader.loadClass("com.qihoo.browser.feedservice.Entry");
            Method method;
            method = entryClass.getDeclaredMethod("create", Context.class, InvocationHandler.class);
            // setAccessible lets a non-public create method be called.
            method.setAccessible(true);
            return (InvocationHandler) method.invoke(null, context, proxy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void start() {
        try {
            handler.invoke(1, null, null);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public IBinder bind(Intent intent) {
        try {
            return (IBinder) handler.invoke(2, null, new Object[]{intent});
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    public void stop() {
        try {
            handler.invoke(3, null, null);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public IBinder getBinder() {
        try {
            return (IBinder) handler.invoke(100, null, null);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

}
