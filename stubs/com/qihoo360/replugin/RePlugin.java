// Stand-in for the plug-in framework (RePlugin host library): a plain host that keeps a registry of installed
// plug-in files, loads them on request and starts their activities through the host context.
package com.qihoo360.replugin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo360.replugin.model.PluginInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dalvik.system.DexClassLoader;

public class RePlugin {
    private static final String PREFS = "replugin_plugins";
    private static final String META_PLUGIN_NAME = "com.qihoo360.plugin.name";
    private static final int PROCESS_AUTO = Integer.MIN_VALUE;

    private static Context sContext;
    private static g sConfig = new g();
    private static Map<String, PluginInfo> sPlugins;
    private static final Set<String> sLoaded = new HashSet<>();
    private static final Map<String, ClassLoader> sClassLoaders = new HashMap<>();
    private static final Map<String, IBinder> sGlobalBinders = new HashMap<>();
    private static final Map<String, ComponentName> sHookingClasses = new HashMap<>();
    private static final List<String> sCertSignatures = new ArrayList<>();
    private static boolean sDebugger;

    /** Host application entry points. */
    public static class a {
        /** Application.attachBaseContext. */
        public static void a(Application app, g config) {
            synchronized (RePlugin.class) {
                if (app != sContext) {
                    attach(app);
                }
                if (config != null) {
                    sConfig = config;
                }
            }
        }

        /** Application.onCreate. */
        public static void a() {
            registry();
        }
    }

    public static String getVersion() {
        return "2.3.4";
    }

    public static boolean enableDebugger(Context context, boolean enable) {
        sDebugger = enable;
        return true;
    }

    public static void addCertSignature(String md5) {
        synchronized (sCertSignatures) {
            sCertSignatures.add(md5.toUpperCase());
        }
    }

    /**
     * This stub keeps the binder only in this process's map, which is emptied when a new host
     * application attaches; RePlugin itself makes a global binder registered this way reachable
     * from every process of the host.
     */
    public static boolean registerGlobalBinder(String name, IBinder binder) {
        current();
        synchronized (sGlobalBinders) {
            sGlobalBinders.put(name, binder);
        }
        return true;
    }

    public static IBinder getGlobalBinder(String name) {
        current();
        synchronized (sGlobalBinders) {
            return sGlobalBinders.get(name);
        }
    }

    public static ComponentName createComponentName(String plugin, String className) {
        return new ComponentName(plugin, className);
    }

    public static void registerHookingClass(String key, ComponentName target, Class defClass) {
        current();
        synchronized (sHookingClasses) {
            sHookingClasses.put(key, target);
        }
    }

    /** The plug-in component that a host class name was hooked to, or null (read by Factory2). */
    public static ComponentName getHookingTarget(String key) {
        current();
        synchronized (sHookingClasses) {
            return sHookingClasses.get(key);
        }
    }

    /**
     * Installs the plug-in file: reads its package name and version, copies it into the host's plug-in
     * folder and records it. A lower version than the installed one is refused. Returns null on failure.
     */
    public static PluginInfo install(String path) {
        Context context = context();
        PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
        if (pi == null || pi.packageName == null) {
            onInstallFailed(path, h.a.READ_PKG_INFO_FAIL);
            return null;
        }
        String name = pi.packageName;
        if (pi.applicationInfo != null && pi.applicationInfo.metaData != null
                && !TextUtils.isEmpty(pi.applicationInfo.metaData.getString(META_PLUGIN_NAME))) {
            name = pi.applicationInfo.metaData.getString(META_PLUGIN_NAME);
        }
        if (sConfig.verifySign && !isSignatureAllowed(context, path)) {
            onInstallFailed(path, h.a.VERIFY_CERT_FAIL);
            return null;
        }
        PluginInfo old = getPluginInfo(name);
        if (old != null && old.getVersion() > pi.versionCode) {
            onInstallFailed(path, h.a.VERIFY_VER_FAIL);
            return null;
        }
        File dir = context.getDir("plugins_v3", Context.MODE_PRIVATE);
        File target = new File(dir, name + "-" + pi.versionCode + ".jar");
        if (!new File(path).getAbsoluteFile().equals(target.getAbsoluteFile()) && !copy(new File(path), target)) {
            onInstallFailed(path, h.a.COPY_APK_FAIL);
            return null;
        }
        PluginInfo info = new PluginInfo(name, pi.packageName, pi.versionCode, target.getAbsolutePath());
        synchronized (RePlugin.class) {
            registry().put(name, info);
            sLoaded.remove(name);
            sClassLoaders.remove(name);
            save(context);
        }
        if (old != null && !old.getPath().equals(info.getPath())) {
            new File(old.getPath()).delete();
        }
        if (sConfig.eventCallbacks != null) {
            sConfig.eventCallbacks.a(info);
        }
        return info;
    }

    public static boolean isPluginInstalled(String name) {
        return getPluginInfo(name) != null;
    }

    /** Looks a plug-in up by its name or its package name. */
    public static PluginInfo getPluginInfo(String name) {
        if (name == null) {
            return null;
        }
        synchronized (RePlugin.class) {
            Map<String, PluginInfo> plugins = registry();
            PluginInfo info = plugins.get(name);
            if (info != null) {
                return info;
            }
            for (PluginInfo p : plugins.values()) {
                if (name.equals(p.getPackageName())) {
                    return p;
                }
            }
            return null;
        }
    }

    public static List<PluginInfo> getPluginInfoList() {
        synchronized (RePlugin.class) {
            return new ArrayList<>(registry().values());
        }
    }

    /** Version of the installed plug-in, -1 when it is not installed. */
    public static int getPluginVersion(String name) {
        PluginInfo info = getPluginInfo(name);
        return info != null ? info.getVersion() : -1;
    }

    /** Loads the plug-in's code; false when it is not installed or its file cannot be loaded. */
    public static boolean preload(String name) {
        return fetchClassLoader(name) != null;
    }

    public static boolean isPluginDexExtracted(String name) {
        PluginInfo info = getPluginInfo(name);
        if (info == null) {
            return false;
        }
        synchronized (sLoaded) {
            return sLoaded.contains(info.getName()) || info.getDexFile().exists();
        }
    }

    public static boolean isPluginRunning(String name) {
        PluginInfo info = getPluginInfo(name);
        if (info == null) {
            return false;
        }
        synchronized (sLoaded) {
            return sLoaded.contains(info.getName());
        }
    }

    public static ClassLoader fetchClassLoader(String name) {
        PluginInfo info = getPluginInfo(name);
        if (info == null || !info.getApkFile().exists()) {
            return null;
        }
        synchronized (sClassLoaders) {
            ClassLoader cl = sClassLoaders.get(info.getName());
            if (cl == null) {
                File odex = info.getDexFile().getParentFile();
                odex.mkdirs();
                try {
                    cl = new DexClassLoader(info.getPath(), odex.getAbsolutePath(), null, RePlugin.class.getClassLoader());
                } catch (RuntimeException | LinkageError e) {
                    return null;
                }
                sClassLoaders.put(info.getName(), cl);
                synchronized (sLoaded) {
                    sLoaded.add(info.getName());
                }
            }
            return cl;
        }
    }

    /** A context over the host that loads classes and resources from the plug-in's file. */
    public static Context fetchContext(String name) {
        final PluginInfo info = getPluginInfo(name);
        final ClassLoader cl = fetchClassLoader(name);
        if (info == null || cl == null) {
            return null;
        }
        Context host = context();
        Resources res;
        try {
            ApplicationInfo ai = new ApplicationInfo();
            ai.packageName = info.getPackageName();
            ai.sourceDir = ai.publicSourceDir = info.getPath();
            res = host.getPackageManager().getResourcesForApplication(ai);
        } catch (Exception e) {
            res = host.getResources();
        }
        final Resources resources = res;
        return new ContextWrapper(host) {
            @Override
            public ClassLoader getClassLoader() {
                return cl;
            }

            @Override
            public Resources getResources() {
                return resources;
            }

            @Override
            public String getPackageName() {
                return info.getPackageName();
            }
        };
    }

    /** Starts the activity named by the intent's component (plug-in name, class name). */
    public static boolean startActivity(Context context, Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            return false;
        }
        if (cn.getPackageName().equals(context.getPackageName())) {
            ComponentName hooked = getHookingTarget(cn.getClassName());
            if (hooked == null) {
                context.startActivity(intent);
                return true;
            }
            cn = hooked;
        }
        return startActivity(context, intent, cn.getPackageName(), cn.getClassName());
    }

    /**
     * Starts the plug-in activity: the intent, with the plug-in component, goes to Context.startActivity.
     * A plug-in that is not installed goes to the host callbacks (onPluginNotExistsForActivity).
     */
    public static boolean startActivity(Context context, Intent intent, String plugin, String activity) {
        if (!isPluginInstalled(plugin)) {
            return sConfig.callbacks != null && sConfig.callbacks.a(context, plugin, intent, PROCESS_AUTO);
        }
        preload(plugin);
        // This stub puts the plug-in component straight on the intent for Context.startActivity,
        // unlike RePlugin, which launches a placeholder activity declared in the host's manifest
        // and loads the plug-in activity in its place.
        intent.setComponent(new ComponentName(plugin, activity));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (sConfig.eventCallbacks != null) {
            sConfig.eventCallbacks.a(context, intent, intent.getExtras());
        }
        context.startActivity(intent);
        return true;
    }

    /** The file's signing certificate is one added with addCertSignature (upper-case hex MD5). */
    @SuppressWarnings("deprecation")
    private static boolean isSignatureAllowed(Context context, String path) {
        PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (pi == null || pi.signatures == null) {
            return false;
        }
        synchronized (sCertSignatures) {
            for (android.content.pm.Signature signature : pi.signatures) {
                try {
                    byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(signature.toByteArray());
                    StringBuilder hex = new StringBuilder();
                    for (byte b : digest) {
                        hex.append(String.format("%02X", b & 0xff));
                    }
                    if (sCertSignatures.contains(hex.toString())) {
                        return true;
                    }
                } catch (java.security.NoSuchAlgorithmException e) {
                    return false;
                }
            }
        }
        return false;
    }

    private static void onInstallFailed(String path, h.a result) {
        if (sConfig.eventCallbacks != null) {
            sConfig.eventCallbacks.a(path, result);
        }
    }

    private static Context context() {
        Context context = current();
        if (context == null) {
            throw new IllegalStateException("plug-in framework not attached");
        }
        return context;
    }

    /** The host application; a different one than before means a new process: its state starts empty. */
    private static synchronized Context current() {
        Context app = null;
        try {
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception ignored) {
        }
        if (app != null && app != sContext) {
            attach(app);
        }
        return sContext;
    }

    private static synchronized void attach(Context app) {
        sContext = app;
        sConfig = new g();
        sPlugins = null;
        synchronized (sLoaded) {
            sLoaded.clear();
        }
        synchronized (sClassLoaders) {
            sClassLoaders.clear();
        }
        synchronized (sGlobalBinders) {
            sGlobalBinders.clear();
        }
        synchronized (sHookingClasses) {
            sHookingClasses.clear();
        }
    }

    private static synchronized Map<String, PluginInfo> registry() {
        current();
        if (sPlugins == null) {
            sPlugins = new HashMap<>();
            Context context = context();
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            for (Object value : sp.getAll().values()) {
                try {
                    JSONObject o = new JSONObject(String.valueOf(value));
                    PluginInfo info = new PluginInfo(o.getString("name"), o.getString("pkg"), o.getInt("ver"), o.getString("path"));
                    if (info.getApkFile().exists()) {
                        sPlugins.put(info.getName(), info);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return sPlugins;
    }

    private static void save(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
        for (PluginInfo info : sPlugins.values()) {
            try {
                JSONObject o = new JSONObject();
                o.put("name", info.getName());
                o.put("pkg", info.getPackageName());
                o.put("ver", info.getVersion());
                o.put("path", info.getPath());
                editor.putString(info.getName(), o.toString());
            } catch (Exception ignored) {
            }
        }
        editor.apply();
    }

    private static boolean copy(File from, File to) {
        File tmp = new File(to.getPath() + ".tmp");
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            tmp.delete();
            return false;
        }
        return tmp.renameTo(to);
    }
}
