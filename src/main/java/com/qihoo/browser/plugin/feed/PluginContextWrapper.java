/*
 * Context that takes resources, assets and classes from a plugin APK instead of the host app. The
 * constructor parses the archive and points its ApplicationInfo source paths at the APK, so
 * PackageManager builds Resources from that file. It also keeps the class loader it is given.
 */
package com.qihoo.browser.plugin.feed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

public class PluginContextWrapper extends ContextWrapper {

    private Resources resources = null;
    private ClassLoader classLoader = null;

    public PluginContextWrapper(Context context, String resPkgPath, ClassLoader cl) throws PackageManager.NameNotFoundException {
        super(context);
        this.classLoader = cl;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(resPkgPath, 0);
        // Both source paths must name the APK for getResourcesForApplication to load it; if the
        // archive cannot be parsed, packageInfo is null and this line throws.
        packageInfo.applicationInfo.sourceDir = resPkgPath;
        packageInfo.applicationInfo.publicSourceDir = resPkgPath;
        resources = pm.getResourcesForApplication(packageInfo.applicationInfo);
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    @Override
    public AssetManager getAssets() {
        return resources.getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        return classLoader;
    }

    @Override
    public Context getApplicationContext() {
        // Returns itself so code that asks for the application context still sees the plugin's
        // resources and class loader.
        return this;
    }
}
