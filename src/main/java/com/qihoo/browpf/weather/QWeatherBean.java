/*
 * Wraps a weather response: an error number, a message and a QWeatherData payload. They are
 * parceled in that order, and QWeatherData writes itself inline.
 */
package com.qihoo.browpf.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class QWeatherBean implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public int errno;
    public String errmsg;
    public QWeatherData data;

    /**
     * Always reads a QWeatherData after the message, with no null marker, so the writer must
     * always have written one.
     */
    public QWeatherBean(Parcel in) {
        errno = in.readInt();
        errmsg = in.readString();
        data = QWeatherData.CREATOR.createFromParcel(in);
    }

    public QWeatherData getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errno);
        dest.writeString(errmsg);
        // data must be non-null here, and getCity relies on it as well.
        data.writeToParcel(dest, flags);
    }

    /**
     * Delegates to QWeatherData, which returns an empty string when no area entry is usable.
     */
    public String getCity() {
        return data.getCityName();
    }

    public int getCode() {
        return errno;
    }

    public String getMessage() {
        return errmsg;
    }


    @Override
    public String toString() {
        return "QWeatherBean{" +
                "errno=" + errno +
                ", errmsg='" + errmsg + '\'' +
                ", data=" + data +
                '}';
    }

    public static final Creator<QWeatherBean> CREATOR = new Creator<QWeatherBean>() {
        @Override
        public QWeatherBean createFromParcel(Parcel in) {
            return new QWeatherBean(in);
        }

        @Override
        public QWeatherBean[] newArray(int size) {
            return new QWeatherBean[size];
        }
    };

}
