/*
 * Carries an Android Location fix together with an optional address breakdown (province down to
 * building, plus an address description and code) so both can cross process boundaries as one
 * Parcelable. An instance is built from a provider name, by pairing a fix with the address fields
 * of another QLocation, or by reading a parcel. The class has no setters, so address fields are
 * fixed once constructed. writeToParcel and the Parcel constructor share a fixed field order that
 * the listener and manager binder code rely on. toString gives a one-line debug summary.
 */
package com.qihoo.browpf.location;

import android.location.Location;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

public class QLocation extends Location {
    /**
     * Used by the binder stubs to rebuild a QLocation; it delegates to the protected Parcel
     * constructor, so it reads exactly what writeToParcel wrote.
     */
    public static final Parcelable.Creator<QLocation> CREATOR = new Parcelable.Creator<QLocation>() {
        @Override
        public QLocation createFromParcel(Parcel in) {
            return new QLocation(in);
        }

        @Override
        public QLocation[] newArray(int size) {
            return new QLocation[size];
        }
    };

    /**
     * Any address field may be null; copying and parcelling pass nulls through, and toString
     * simply omits them.
     */
    private String country;
    private String province;
    private String city;
    private String district;
    private String township;
    private String village;
    private String street;
    private String streetNumber;
    private String area;
    private String aoi;
    private String aoiCategory;
    private String building;
    private String addressDesc;
    private String adCode;


    public QLocation(String provider) {
        super(provider);
    }

    /**
     * Takes the fix (coordinates, time, accuracy and the rest of Location's state) from l and only
     * the address fields from q, so a fresh fix can inherit an earlier lookup's address. q must
     * not be null, since each field is read through it.
     */
    public QLocation(Location l, QLocation q) {
        super(l);
        country      = q.getCountry();
        province     = q.getProvince();
        city         = q.getCity();
        district     = q.getDistrict();
        township     = q.getTownship();
        village      = q.getVillage();
        street       = q.getStreet();
        streetNumber = q.getStreetNumber();
        area         = q.getArea();
        aoi          = q.getAoi();
        aoiCategory  = q.getAoiCategory();
        building     = q.getBuilding();
        addressDesc  = q.getAddressDesc();
        adCode       = q.getAdCode();
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTownship() {
        return township;
    }

    public String getVillage() {
        return village;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getArea() {
        return area;
    }

    public String getAoi() {
        return aoi;
    }

    public String getAoiCategory() {
        return aoiCategory;
    }

    public String getBuilding() {
        return building;
    }

    public String getAddressDesc() {
        return addressDesc;
    }

    public String getAdCode() {
        return adCode;
    }

    // The country is not part of the parcel format.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base Location data goes first; the Parcel constructor depends on this by reading it
        // back through Location.CREATOR before the strings.
        super.writeToParcel(dest, flags);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(township);
        dest.writeString(village);
        dest.writeString(street);
        dest.writeString(streetNumber);
        dest.writeString(area);
        dest.writeString(aoi);
        dest.writeString(aoiCategory);
        dest.writeString(building);
        dest.writeString(addressDesc);
        dest.writeString(adCode);
    }

    protected QLocation(Parcel in) {
        // Location.CREATOR consumes exactly the base part written by super.writeToParcel, leaving
        // the parcel positioned at province; the temporary Location is then copied into this
        // object.
        super(Location.CREATOR.createFromParcel(in));
        // Reads must match writeToParcel's order one for one; swapping two lines on either side
        // silently shifts every later field. country is never read, so it is null on the receiving
        // side.
        province     = in.readString();
        city         = in.readString();
        district     = in.readString();
        township     = in.readString();
        village      = in.readString();
        street       = in.readString();
        streetNumber = in.readString();
        area         = in.readString();
        aoi          = in.readString();
        aoiCategory  = in.readString();
        building     = in.readString();
        addressDesc  = in.readString();
        adCode       = in.readString();
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("Location[");
        s.append(getProvider());
        // Six decimals per coordinate, e.g. latitude 39.9 and longitude 116.4 print as "
        // 39.900000,116.400000".
        s.append(String.format(" %.6f,%.6f", getLatitude(), getLongitude()));
        if (hasAccuracy()) {
            // Accuracy is rounded to whole units, so 12.6 prints as "acc=13".
            s.append(String.format(" acc=%.0f", getAccuracy()));
        } else {
            s.append(" acc=???");
        }
        // A zero time is flagged with a marker; a non-zero time is not printed at all.
        if (0 == getTime()) {
            s.append(" t=?!?");
        }
        // getElapsedRealtimeNanos exists only from API 17, so older devices skip the et field
        // entirely; isFromMockProvider below likewise needs API 18.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
            if (0 == getElapsedRealtimeNanos()) {
                s.append(" et=?!?");
            } else {
                s.append(" et=");
                // Nanoseconds divided twice by 1000 give milliseconds: 5,000,000,000 ns prints as
                // et=5000.
                s.append(getElapsedRealtimeNanos()/1000/1000);
            }
        }
        if (hasAltitude()) {
            s.append(" alt=");
            s.append(getAltitude());
        }
        if (hasSpeed()) {
            s.append(" vel=");
            s.append(getSpeed());
        }
        if (hasBearing()) {
            s.append(" bear=");
            s.append(getBearing());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
            if (isFromMockProvider())
                s.append(" mock");
        }
        if(null != getExtras()){
            s.append(" {");
            s.append(getExtras());
            s.append('}');
        }

        // Each address part is appended only when non-null, in field order, so an empty address
        // leaves just the Location part before the closing bracket.
        if(null != getCountry()){
            s.append(" country=");
            s.append(getCountry());
        }
        if(null != getProvince()){
            s.append(" province=");
            s.append(getProvince());
        }
        if(null != getCity()){
            s.append(" city=");
            s.append(getCity());
        }
        if(null != getDistrict()){
            s.append(" district=");
            s.append(getDistrict());
        }
        if(null != getTownship()){
            s.append(" township=");
            s.append(getTownship());
        }
        if(null != getVillage()){
            s.append(" village=");
            s.append(getVillage());
        }
        if(null != getStreet()){
            s.append(" street=");
            s.append(getStreet());
        }
        if(null != getStreetNumber()){
            s.append(" streetnumber=");
            s.append(getStreetNumber());
        }
        if(null != getArea()){
            s.append(" area=");
            s.append(getArea());
        }
        if(null != getAoi()){
            s.append(" aoi=");
            s.append(getAoi());
        }
        if(null != getAoiCategory()){
            s.append(" aoicategory=");
            s.append(getAoiCategory());
        }
        if(null != getBuilding()){
            s.append(" building=");
            s.append(getBuilding());
        }
        if(null != getAddressDesc()){
            s.append(" addrdesc=");
            s.append(getAddressDesc());
        }
        if(null != getAdCode()){
            s.append(" adcode=");
            s.append(getAdCode());
        }
        s.append(']');
        return s.toString();
    }

}
