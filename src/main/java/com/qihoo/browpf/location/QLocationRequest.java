/*
 * Holds the parameters of a location update request, an interval and a minimum distance, in a form
 * that can travel through a parcel to the manager's requestLocationUpdates.
 */
package com.qihoo.browpf.location;

import android.os.Parcel;
import android.os.Parcelable;

public class QLocationRequest implements Parcelable {
    public static final Parcelable.Creator<QLocationRequest> CREATOR = new Parcelable.Creator<QLocationRequest>() {
        @Override
        public QLocationRequest createFromParcel(Parcel in) {
            return new QLocationRequest(in);
        }

        @Override
        public QLocationRequest[] newArray(int size) {
            return new QLocationRequest[size];
        }
    };

    /**
     * The Parcel constructor is the class's only constructor and overwrites this and minDistance,
     * so the initial values are replaced on every instance.
     */
    private long interval = 5000;

    private float minDistance = 0.0f;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(interval);
        dest.writeFloat(minDistance);
    }

    protected QLocationRequest(Parcel in) {
        // Reads in writeToParcel's order, the long before the float.
        interval    = in.readLong();
        minDistance = in.readFloat();
    }
}
