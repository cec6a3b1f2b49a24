/*
 * Carries an update offer across a Binder call: title, version, download url, md5, version code,
 * description and a force flag. UpdateListener's proxy writes it into the call parcel for
 * onUpdateFound, and the stub rebuilds it through CREATOR on the other side.
 */
package com.qihoo.browpf.update;

import android.os.Parcel;
import android.os.Parcelable;

public class BrowserUpdateInfo implements Parcelable {
    private String title;
    private boolean forceUpdate;
    private String version;
    private String md5;
    private String url;
    /**
     * The default "0" applies only to the no-arg constructor. The Parcel constructor overwrites it
     * with whatever was written, including null.
     */
    private String versionCode = "0";
    private String description;

    public BrowserUpdateInfo() {
    }

    protected BrowserUpdateInfo(Parcel in) {
        title = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel. Any
        // non-zero byte reads back as true.
        forceUpdate = in.readByte() != 0;
        version = in.readString();
        md5 = in.readString();
        url = in.readString();
        versionCode = in.readString();
        description = in.readString();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the Parcel constructor field for field.
        dest.writeString(title);
        dest.writeByte((byte) (forceUpdate ? 1 : 0));
        dest.writeString(version);
        dest.writeString(md5);
        dest.writeString(url);
        dest.writeString(versionCode);
        dest.writeString(description);
    }

    public static final Parcelable.Creator<BrowserUpdateInfo> CREATOR = new Parcelable.Creator<BrowserUpdateInfo>() {
        @Override
        public BrowserUpdateInfo createFromParcel(Parcel in) {
            return new BrowserUpdateInfo(in);
        }

        @Override
        public BrowserUpdateInfo[] newArray(int size) {
            return new BrowserUpdateInfo[size];
        }
    };
}
