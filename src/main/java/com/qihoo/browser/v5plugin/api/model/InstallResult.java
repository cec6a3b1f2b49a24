/*
 * Carries an install outcome between processes as a Parcelable. writeToParcel flattens the code,
 * the message and the extra bundle in that order. The Parcel constructor, reached through CREATOR,
 * reads them back in the same order. All three fields are fixed at construction.
 */
package com.qihoo.browser.v5plugin.api.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An install outcome: code 0 on success, -1 on failure.
 */
public class InstallResult implements Parcelable {
    private final int code;
    private final String msg;
    private final Bundle extra;

    public InstallResult(int code, String msg, Bundle extra) {
        this.code = code;
        this.msg = msg;
        this.extra = extra;
    }

    /**
     * Reads in exactly the order writeToParcel writes, since swapping two reads would misread the
     * stream. This class's own loader lets Parcelables stored inside extra be rebuilt on this
     * side.
     */
    protected InstallResult(Parcel in) {
        code = in.readInt();
        msg = in.readString();
        extra = in.readBundle(InstallResult.class.getClassLoader());
    }

    /**
     * Parcelable needs this static CREATOR to unmarshal the object; newArray only allocates an
     * array of the given size.
     */
    public static final Creator<InstallResult> CREATOR = new Creator<InstallResult>() {
        @Override
        public InstallResult createFromParcel(Parcel in) {
            return new InstallResult(in);
        }

        @Override
        public InstallResult[] newArray(int size) {
            return new InstallResult[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(msg);
        dest.writeBundle(extra);
    }

    @Override
    public int describeContents() {
        return 0;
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
