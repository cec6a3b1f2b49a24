/*
 * An immutable pair. The four LocationInfo getters forward to methods of the address, so the
 * address must be non-null before any of them is called, while the location is only returned.
 */
package launcher;

import com.qihu.mobile.lbs.geocoder.QHAddress;
import com.qihu.mobile.lbs.location.QHLocation;

/**
 * A location fix paired with its reverse-geocoded address.
 */
public class LocatedAddress implements LocationInfo {
    private final QHLocation location;
    private final QHAddress address;

    public LocatedAddress(QHLocation location, QHAddress address) {
        this.location = location;
        this.address = address;
    }

    public QHLocation getLocation() {
        return location;
    }

    public QHAddress getAddress() {
        return address;
    }

    @Override
    public String getCode() {
        return address.e();
    }

    @Override
    public String getProvince() {
        return address.c();
    }

    @Override
    public String getCity() {
        return address.d();
    }

    @Override
    public String getDistrict() {
        return address.a();
    }
}
