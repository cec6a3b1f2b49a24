/*
 * Holds the display data for one plugin APK row: icon, label, version and whether RePlugin has
 * extracted its dex. The constructor loads the APK's own resources through createPluginResources
 * to read the icon and label, falling back to system or package defaults when that fails.
 * getDexStatus turns the extracted flag into the number InstalledPluginFragment prints.
 */
package com.qihoo.browser.plugin.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.qihoo360.replugin.RePlugin;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PluginItem {

    /**
     * Stays null when the APK's resources could not be built, and the row's image is then cleared.
     */
    Drawable icon;

    CharSequence label;

    String versionName;

    String key;

    int versionCode;

    String apkPath;

    boolean selected = false;

    boolean showDetails = true;

    boolean enabled = true;

    boolean dexExtracted = false;

    PackageInfo packageInfo;

    PluginItem(Context context, PackageInfo packageInfo, String apkPath) {
        PackageManager packageManager = context.getPackageManager();

        Resources resources = null;
        try {
            // Any reflection failure is printed and leaves resources null, which skips the icon
            // and sends the label to the package name unless meta-data names the plugin.
            resources = createPluginResources(context, apkPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resources != null) {
            try {
                icon = resources.getDrawable(packageInfo.applicationInfo.icon);
            } catch (Exception e) {
                // A missing or bad icon id in the plugin's resources falls back to the system
                // default activity icon.
                icon = packageManager.getDefaultActivityIcon();
            }
        }

        // Label order: the "com.qihoo360.plugin.name" metadata if non-empty, then the APK's
        // labelRes, and the package name without resources or if either lookup throws (for
        // example when metaData is null).
        try {
            String pluginName = packageInfo.applicationInfo.metaData.getString("com.qihoo360.plugin.name");
            if (!TextUtils.isEmpty(pluginName)) {
                label = pluginName;
            } else if (resources != null)
                label = resources.getString(packageInfo.applicationInfo.labelRes);
            else
                label = packageInfo.packageName;
        } catch (Exception e) {
            label = packageInfo.packageName;
        }

        versionName = packageInfo.versionName;
        versionCode = packageInfo.versionCode;
        this.apkPath = apkPath;
        this.packageInfo = packageInfo;
        // Read once here, so the row keeps this value until a reload builds a new item.
        this.dexExtracted = RePlugin.isPluginDexExtracted(packageInfo.packageName);
    }

    int getDexStatus() {
        // The fragment prints this with %#x, giving 0x1 or 0x0.
        return dexExtracted ? 0x01 : 0x00;
    }

    // Builds a Resources object for an APK file through AssetManager.addAssetPath
    public static Resources createPluginResources(Context context, String apkFile) throws ClassNotFoundException,
            IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class assetManagerClazz = Class.forName("android.content.res.AssetManager");
        Object assetManager = assetManagerClazz.getConstructor((Class[]) null).newInstance((Object[]) null);
        Method addAssetPathMethod = assetManagerClazz.getDeclaredMethod("addAssetPath", String.class);
        addAssetPathMethod.invoke(assetManager, apkFile);
        Class resourcesClazz = Resources.class;
        Resources appResources = context.getResources();
        // The constructor is found by the runtime classes of the host's metrics and configuration,
        // so the plugin's Resources use the host's screen density and locale.
        Constructor constructor = resourcesClazz.getConstructor(assetManager.getClass(), appResources.getDisplayMetrics().getClass(), appResources.getConfiguration().getClass());
        return (Resources) constructor.newInstance(assetManager, appResources.getDisplayMetrics(), appResources.getConfiguration());
    }

}
