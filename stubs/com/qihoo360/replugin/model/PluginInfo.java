// Stand-in for the plug-in framework (RePlugin host library): one installed plug-in's record.
package com.qihoo360.replugin.model;

import java.io.File;

public class PluginInfo {
    private final String name;
    private final String packageName;
    private final int version;
    private final String path;

    public PluginInfo(String name, String packageName, int version, String path) {
        this.name = name;
        this.packageName = packageName;
        this.version = version;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Here this is just the version, while RePlugin's PluginInfo also folds the plug-in's
     * interface API levels into this value.
     */
    public long getVersionValue() {
        return version;
    }

    public String getPath() {
        return path;
    }

    public File getApkFile() {
        return new File(path);
    }

    public File getDexFile() {
        return new File(getApkFile().getParentFile(), "oat/" + name + ".dex");
    }

    @Override
    public String toString() {
        return "PluginInfo{" + name + ", " + packageName + ", " + version + ", " + path + "}";
    }
}
