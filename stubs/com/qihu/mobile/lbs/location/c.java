// Stand-in for the location SDK's request options (com.qihu.mobile.lbs): interval, distance, coordinate type, address.
package com.qihu.mobile.lbs.location;

public class c {
    long interval;
    float distance;
    String coordType;
    boolean needAddress;

    /** Update interval in ms; a negative value asks for a single fix. */
    public void a(long interval) {
        this.interval = interval;
    }

    public void a(float distance) {
        this.distance = distance;
    }

    public void a(String coordType) {
        this.coordType = coordType;
    }

    public void a(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
