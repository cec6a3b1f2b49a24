/*
 * Holds one cloud-pushed notification entry as eleven string fields and moves it between
 * processes, either as a Parcelable or through Java serialization. The Parcel constructor and
 * writeToParcel read and write the same eleven strings in the same order. CREATOR is the hook the
 * Android framework calls to rebuild an instance from a parcel. Only name has a setter. The other
 * fields are package-private, so they are filled either from a parcel or directly by code in the
 * same package.
 */
package com.qihoo.browpf.notifycloud;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class QNotifyCloudModel implements Parcelable, Serializable {
    /**
     * These are the values the type field is meant to hold, but nothing in this class checks that
     * type is one of them.
     */
    public static final String TYPE_DEFAULT = "default";
    public static final String TYPE_HTML = "html";
    public static final String TYPE_PLUGIN = "plugin";
    public static final String TYPE_OTHER_ACTIVITY = "other_activity";
    public static final String TYPE_SELF_ACTIVITY = "self_activity";

    /**
     * Any field may be null: Parcel.writeString accepts null and readString returns it, so a null
     * survives a round trip through a parcel unchanged.
     */
    String name;
    String iconUrl;
    String type;
    String url;
    String shouldDownload;
    String packageName;

    String activityName;
    String versionCode;
    String params;
    String starttime;
    String endtime;

    public QNotifyCloudModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, name first and endtime
     * last. Adding or reordering a field means changing both methods, or every later field lands
     * in the wrong slot.
     */
    public QNotifyCloudModel(Parcel in) {
        name = in.readString();
        iconUrl = in.readString();
        type = in.readString();
        url = in.readString();
        shouldDownload = in.readString();
        packageName = in.readString();
        activityName = in.readString();
        versionCode = in.readString();
        params = in.readString();
        starttime = in.readString();
        endtime = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getShouldDownload() {
        return shouldDownload;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getParams() {
        return params;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }


    @Override
    public String toString() {
        return "NotifyCloudModel{" +
                "name='" + name + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", shouldDownload='" + shouldDownload + '\'' +
                ", packageName='" + packageName + '\'' +
                ", activityName='" + activityName + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", params='" + params + '\'' +
                ", starttime='" + starttime + '\'' +
                ", endtime='" + endtime + '\'' +
                '}';
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(shouldDownload);
        dest.writeString(packageName);
        dest.writeString(activityName);
        dest.writeString(versionCode);
        dest.writeString(params);
        dest.writeString(starttime);
        dest.writeString(endtime);
    }

    /**
     * The framework uses this to rebuild instances from a parcel. newArray only allocates an array
     * of nulls.
     */
    public static final Creator<QNotifyCloudModel> CREATOR = new Creator<QNotifyCloudModel>() {
        @Override
        public QNotifyCloudModel createFromParcel(Parcel in) {
            return new QNotifyCloudModel(in);
        }

        @Override
        public QNotifyCloudModel[] newArray(int size) {
            return new QNotifyCloudModel[size];
        }
    };
}
