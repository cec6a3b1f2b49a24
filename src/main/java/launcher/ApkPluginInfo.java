/*
 * Builds a plugin descriptor from an Android PackageInfo. parse reads the package name, the
 * version code and name, the provider authorities and a fixed set of meta-data keys. It then
 * passes them to Builder, which writes them straight into one ApkPluginInfo. The same fields can
 * be restored from a Parcel, in a fixed order, through CREATOR. Instances only hold data, and
 * clone gives a shallow copy.
 */
package launcher;

import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ApkPluginInfo implements Cloneable {

    /**
     * Only Builder calls this constructor, so a parsed instance starts with the package name and
     * path set and every other field at its default until the setters run.
     */
    private ApkPluginInfo(String packageName, String apkPath) {
        this.packageName = packageName;
        this.apkPath = apkPath;
    }

    /**
     * 插件包名
     */
    private String packageName;

    /**
     * 插件名，取自 meta-data PF_P_PN
     */
    private String pluginName;

    /**
     * 插件版本.数值大的为新版本
     */
    private long version;

    /**
     * 插件版本名.可读格式
     */
    private String versionName;

    /**
     * 插件的内容提供者的auth
     */
    private ArrayList<String> authorities;

    /**
     * 插件入口apk路径
     */
    private String apkPath;

    /**
     * 取自 meta-data PF_P_INTER
     */
    private boolean interFlag = false;

    /**
     * 取自 meta-data PF_P_COMP
     */
    private boolean compFlag = false;

    /**
     * 取自 meta-data PF_P_ACC_FLG
     */
    private boolean accFlag = false;

    /**
     * 取自 meta-data PF_P_SH_DB
     */
    private boolean shareDbFlag = false;

    /**
     * 取自 meta-data PF_P_NSP
     */
    private boolean nspFlag = false;

    public String getPackageName() {
        return packageName;
    }

    public long getVersion() {
        return version;
    }

    /**
     * Returns null, not an empty list, when the package declares no providers, so users of the
     * authorities must handle null. Each provider's authority string is added as it is, in
     * declaration order.
     */
    private static ArrayList<String> collectAuthorities(PackageInfo info) {
        ArrayList<String> result = null;
        if (info.providers != null && info.providers.length > 0) {
            result = new ArrayList<String>(info.providers.length);
            for (ProviderInfo provider : info.providers) {
                result.add(provider.authority);
            }
        }
        return result;
    }

    /**
     * info must be non-null. Without an application meta-data bundle every flag stays false and
     * the plugin name stays empty. With a bundle, a missing boolean key reads as false, while a
     * missing PF_P_PN key makes the name null rather than empty.
     */
    public static ApkPluginInfo parse(String apkPath, PackageInfo info) {

        boolean interFlag = false;
        boolean compFlag = false;
        boolean accFlag = false;
        boolean shareDbFlag = false;
        boolean nspFlag = false;

        String pluginName = "";

        if (info.applicationInfo != null && info.applicationInfo.metaData != null) {
            Bundle metaData = info.applicationInfo.metaData;
            pluginName = metaData.getString("PF_P_PN");
            interFlag = metaData.getBoolean("PF_P_INTER");
            compFlag = metaData.getBoolean("PF_P_COMP");

            accFlag = metaData.getBoolean("PF_P_ACC_FLG");
            shareDbFlag = metaData.getBoolean("PF_P_SH_DB");
            nspFlag = metaData.getBoolean("PF_P_NSP");
        }

        // versionCode is an int widened to long, so version orders the same way the package's
        // version code does.
        return new Builder(info.packageName, apkPath).setVersion(info.versionCode)
                .setVersionName(info.versionName)
                .setAuthorities(ApkPluginInfo.collectAuthorities(info))
                .setInterFlag(interFlag)
                .setCompFlag(compFlag)
                .setPluginName(pluginName)
                .setAccFlag(accFlag)
                .setShareDbFlag(shareDbFlag)
                .setNspFlag(nspFlag)
                .build();
    }

    /**
     * 对象克隆。失败时返回 null。
     *
     * @return 克隆的对象
     */
    @Override
    public Object clone() {
        // super.clone copies fields one by one, so the clone shares the authorities list with the
        // original, and a change made to the list through one shows in the other.
        try {
            return super.clone();
        } catch (CloneNotSupportedException error) {
            Logger.errorWithCause("PluginInfo", "clone error:%s", error, error.getMessage());
            return null;
        }
    }

    /**
     * Holds one instance from construction on. build returns that same object, not a copy, so
     * setters called after build still change it.
     */
    public static class Builder {
        private ApkPluginInfo plugin = null;

        public Builder(String packageName, String apkPath) {
            plugin = new ApkPluginInfo(packageName, apkPath);
        }

        public ApkPluginInfo build() {
            return plugin;
        }

        public Builder setVersion(long version) {
            plugin.version = version;
            return this;
        }

        public Builder setVersionName(String versionName) {
            plugin.versionName = versionName;
            return this;
        }

        public Builder setAuthorities(ArrayList<String> authorities) {
            plugin.authorities = authorities;
            return this;
        }

        public Builder setInterFlag(boolean interFlag) {
            plugin.interFlag = interFlag;
            return this;
        }

        public Builder setCompFlag(boolean compFlag) {
            plugin.compFlag = compFlag;
            return this;
        }

        public Builder setPluginName(String pluginName) {
            plugin.pluginName = pluginName;
            return this;
        }

        public Builder setAccFlag(boolean accFlag) {
            plugin.accFlag = accFlag;
            return this;
        }

        public Builder setShareDbFlag(boolean shareDbFlag) {
            plugin.shareDbFlag = shareDbFlag;
            return this;
        }

        public Builder setNspFlag(boolean nspFlag) {
            plugin.nspFlag = nspFlag;
            return this;
        }

    }

    /**
     * Leaves every field at its default: null strings and list, version 0, flags false.
     */
    ApkPluginInfo() {
    }

    /**
     * Fields are read in a fixed order: package name, plugin name, apk path, version as a long,
     * version name, the authorities list, then the five flags as one byte each. Any non-zero byte
     * means true. Whatever writes the parcel must use exactly this order and these types.
     */
    protected ApkPluginInfo(Parcel in) {
        packageName = in.readString();
        pluginName = in.readString();
        apkPath = in.readString();
        version = in.readLong();
        versionName = in.readString();
        authorities = in.createStringArrayList();
        interFlag = in.readByte() != 0;
        compFlag = in.readByte() != 0;

        accFlag = in.readByte() != 0;
        shareDbFlag = in.readByte() != 0;
        nspFlag = in.readByte() != 0;
    }

    /**
     * Rebuilds instances from a parcel through the Parcel constructor; newArray only allocates,
     * leaving every slot null.
     */
    public static final Parcelable.Creator<ApkPluginInfo> CREATOR = new Parcelable.Creator<ApkPluginInfo>() {
        @Override
        public ApkPluginInfo createFromParcel(Parcel source) {
            return new ApkPluginInfo(source);
        }

        @Override
        public ApkPluginInfo[] newArray(int size) {
            return new ApkPluginInfo[size];
        }
    };
}
