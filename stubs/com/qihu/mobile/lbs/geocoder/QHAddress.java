// Stand-in for the location SDK's address (com.qihu.mobile.lbs), read from an android.location.Address.
package com.qihu.mobile.lbs.geocoder;

import android.location.Address;

public class QHAddress {
    private final Address address;

    QHAddress(Address address) {
        this.address = address;
    }

    /** District. */
    public String a() {
        return text(address.getSubLocality());
    }

    /** Province. */
    public String c() {
        return text(address.getAdminArea());
    }

    /** City. */
    public String d() {
        return text(address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
    }

    /** Administrative code: Android addresses carry the postal code. */
    public String e() {
        return text(address.getPostalCode());
    }

    /** Township: Android addresses have none. */
    public String f() {
        return "";
    }

    /** Village: Android addresses have none. */
    public String g() {
        return "";
    }

    /** Street. */
    public String h() {
        return text(address.getThoroughfare());
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    @Override
    public String toString() {
        return c() + " " + d() + " " + a() + " " + h();
    }
}
