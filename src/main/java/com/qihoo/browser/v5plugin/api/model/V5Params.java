/*
 * Moves a plug-in request between processes as a Parcelable. The request type, the target package
 * and the plug-in name are set once in the constructor. writeToParcel writes them in that order,
 * and the Parcel constructor reads them back the same way through CREATOR.
 */
package com.qihoo.browser.v5plugin.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a plug-in asks for: the request type (1 = download and install), the plug-in's package and
 * its name.
 */
public class V5Params implements Parcelable {
    private final int type;
    private final String targetPkgName;
    private final String targetPlugin;

    public V5Params(int type, String targetPkgName, String targetPlugin) {
        this.type = type;
        this.targetPkgName = targetPkgName;
        this.targetPlugin = targetPlugin;
    }

    /**
     * The order must match writeToParcel: one int, then two strings. A null string is carried
     * through as null by Parcel's writeString and readString.
     */
    protected V5Params(Parcel in) {
        type = in.readInt();
        targetPkgName = in.readString();
        targetPlugin = in.readString();
    }

    /**
     * Required by Parcelable so a receiving process can rebuild the request from its Parcel.
     */
    public static final Creator<V5Params> CREATOR = new Creator<V5Params>() {
        @Override
        public V5Params createFromParcel(Parcel in) {
            return new V5Params(in);
        }

        @Override
        public V5Params[] newArray(int size) {
            return new V5Params[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(targetPkgName);
        dest.writeString(targetPlugin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    public String getTargetPkgName() {
        return targetPkgName;
    }

    public String getTargetPlugin() {
        return targetPlugin;
    }
}
