// Stand-in for the location SDK's reverse-geocode result (com.qihu.mobile.lbs): code a (0 = found) and the address.
package com.qihu.mobile.lbs.geocoder;

public class RegeocodeResult {
    public int a;
    private final QHAddress address;

    RegeocodeResult(int code, QHAddress address) {
        this.a = code;
        this.address = address;
    }

    public QHAddress a() {
        return address;
    }

    @Override
    public String toString() {
        return "RegeocodeResult{" + a + ", " + address + "}";
    }
}
