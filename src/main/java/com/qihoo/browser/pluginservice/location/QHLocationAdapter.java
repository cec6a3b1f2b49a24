/*
 * Presents a QHLocation and an optional QHAddress as a QLocation. The position, motion and timing
 * getters delegate straight to the wrapped location. The address-style getters return an empty
 * string whenever no address was supplied, and otherwise read single-letter accessors as they
 * stand.
 */
package com.qihoo.browser.pluginservice.location;

import android.os.Build;
import android.os.Bundle;

import com.qihoo.browpf.location.QLocation;
import com.qihu.mobile.lbs.geocoder.QHAddress;
import com.qihu.mobile.lbs.location.QHLocation;

public class QHLocationAdapter extends QLocation {
    /**
     * Must be non-null, because every delegating getter dereferences it; address may be null.
     */
    private final QHLocation location;
    private final QHAddress address;

    public QHLocationAdapter(QHLocation location, QHAddress address) {
        // "qh" is the name passed to the base class, but getProvider below returns the wrapped
        // location's own provider instead.
        super("qh");
        this.location = location;
        this.address = address;
    }

    @Override
    public float getAccuracy() {
        return location.getAccuracy();
    }

    @Override
    public double getAltitude() {
        return location.getAltitude();
    }

    @Override
    public float getBearing() {
        return location.getBearing();
    }

    @Override
    public long getElapsedRealtimeNanos() {
        // The wrapped call is used only from JELLY_BEAN_MR1 on; earlier releases always get 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return location.getElapsedRealtimeNanos();
        } else {
            return 0;
        }
    }

    @Override
    public Bundle getExtras() {
        return location.getExtras();
    }

    @Override
    public double getLatitude() {
        return location.getLatitude();
    }

    @Override
    public double getLongitude() {
        return location.getLongitude();
    }

    @Override
    public String getProvider() {
        return location.getProvider();
    }

    @Override
    public float getSpeed() {
        return location.getSpeed();
    }

    @Override
    public long getTime() {
        return location.getTime();
    }

    @Override
    public String getAdCode() {
        // A null address gives "" rather than null for every field below.
        return address == null ? "" : address.e();
    }

    @Override
    public String getCity() {
        return address == null ? "" : address.d();
    }

    @Override
    public String getDistrict() {
        return address == null ? "" : address.a();
    }

    @Override
    public String getProvince() {
        return address == null ? "" : address.c();
    }

    @Override
    public String getStreet() {
        return address == null ? "" : address.h();
    }

    @Override
    public String getStreetNumber() {
        return address == null ? "" : location.g();
    }

    @Override
    public String getTownship() {
        return address == null ? "" : address.f();
    }

    @Override
    public String getVillage() {
        return address == null ? "" : address.g();
    }
}
