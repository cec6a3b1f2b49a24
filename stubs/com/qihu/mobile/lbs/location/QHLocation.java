// Stand-in for the location SDK's fix (com.qihu.mobile.lbs): an android.location.Location plus its street number.
package com.qihu.mobile.lbs.location;

import android.location.Location;

public class QHLocation extends Location {
    private String streetNumber;

    public QHLocation(Location location, String streetNumber) {
        super(location);
        this.streetNumber = streetNumber;
    }

    /** Street number of the fix, or null when no address was looked up. */
    public String g() {
        return streetNumber;
    }
}
