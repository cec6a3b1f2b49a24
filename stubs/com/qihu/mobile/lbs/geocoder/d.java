// Stand-in for the location SDK's reverse-geocode query (com.qihu.mobile.lbs): a latitude/longitude pair.
package com.qihu.mobile.lbs.geocoder;

public class d {
    double latitude;
    double longitude;

    public d a(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        return this;
    }
}
