/*
 * An immutable value passed across processes as a Parcelable. The parcel constructor, reached
 * through CREATOR, rebuilds it from the fields that writeToParcel wrote.
 */
package com.qihoo.browser.v5plugin.api.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A download outcome: code 0 with the file path, or -1 with the reason in msg.
 */
public class DownloadResult implements Parcelable {
    private final int type;
    private final String path;
    private final int code;
    private final String msg;
    private final Bundle extra;

    public DownloadResult(int type, String path, int code, String msg, Bundle extra) {
        this.type = type;
        this.path = path;
        this.code = code;
        this.msg = msg;
        this.extra = extra;
    }

    protected DownloadResult(Parcel in) {
        // Reads must follow writeToParcel's order exactly: type, path, code, msg, extra. A new
        // field has to be added at the same place in both.
        type = in.readInt();
        path = in.readString();
        code = in.readInt();
        msg = in.readString();
        // This class's loader is handed to the bundle so that custom values in extra can be
        // rebuilt.
        extra = in.readBundle(DownloadResult.class.getClassLoader());
    }

    public static final Creator<DownloadResult> CREATOR = new Creator<DownloadResult>() {
        @Override
        public DownloadResult createFromParcel(Parcel in) {
            return new DownloadResult(in);
        }

        @Override
        public DownloadResult[] newArray(int size) {
            return new DownloadResult[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(path);
        dest.writeInt(code);
        dest.writeString(msg);
        // A null extra or a null string is written as such and reads back as null.
        dest.writeBundle(extra);
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Bundle getExtra() {
        return extra;
    }
}
