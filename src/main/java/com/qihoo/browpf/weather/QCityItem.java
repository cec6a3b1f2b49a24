/*
 * Represents a city by code, province, name and district, and can be passed both as a parcel and
 * through serialization. It can shorten names by dropping a trailing province or city character.
 * equals and hashCode look only at province and district, so two items with different names or
 * codes but the same province and district compare equal and hash alike. The parcel constructor
 * and writeToParcel share the order code, province, name, district.
 */
package com.qihoo.browpf.weather;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QCityItem implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public QCityItem() {
    }

    public QCityItem(Parcel in) {
        code = in.readString();
        province = in.readString();
        name = in.readString();
        district = in.readString();
    }

    /**
     * Field initializers such as simpleProvincePattern run before this body, which is why
     * getSimpleName can use the pattern here. Only name and province are shortened, for example
     * "广东省" becomes "广东"; district is kept as given.
     */
    public QCityItem(String name, String province, String district) {
        this.name = name;
        this.province = province;
        this.district = district;
        this.name = getSimpleName(this.name);
        this.province = getSimpleName(this.province);
    }

    /**
     * Stores every value as given, with no suffix stripping.
     */
    public QCityItem(String code, String province, String name, String district) {
        this.code = code;
        this.name = name;
        this.province = province;
        this.district = district;
    }

    public String code;
    /**
     * The greedy group takes everything before the last character, and matches() requires that
     * last character to be in the bracket class and the whole string to fit the pattern.
     */
    String simpleProvincePattern = "(.*)[省|市]";
    public String province;
    public String name;
    public String district;

    public String getSimpleName(String oldName) {
        // These two names would otherwise shrink to the single characters "沙" and "津", so they are
        // returned unchanged.
        if (("沙市".equals(oldName)
                || "津市".equals(oldName))) {
            return oldName;
        }
        if (!TextUtils.isEmpty(oldName)) {
            Pattern pattern = Pattern.compile(simpleProvincePattern);
            Matcher matcher = pattern.matcher(oldName);
            if (matcher.matches()) {
                return matcher.group(1);
            }
        }
        return oldName;
    }

    public String getName() {
        return name;
    }

    public String getProvince() {
        // Falls back to name when province is null or empty.
        return TextUtils.isEmpty(province) ? name : province;
    }

    public String getDistrict() {
        return district;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(province);
        dest.writeString(name);
        dest.writeString(district);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QCityItem cityItem = (QCityItem) o;

        if (district != null ? !district.equals(cityItem.district) : cityItem.district != null) {
            return false;
        }
        if (province != null ? !province.equals(cityItem.province) : cityItem.province != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = province != null ? province.hashCode() : 0;
        result = 31 * result + (district != null ? district.hashCode() : 0);
        return result;
    }

    /**
     * 判断对象具体信息是否为空
     */
    public boolean isEmpty() {
        // Ignores name and code, so an item that has only a name counts as empty.
        return TextUtils.isEmpty(province) && TextUtils.isEmpty(district);
    }

    public static final Creator<QCityItem> CREATOR = new Creator<QCityItem>() {
        @Override
        public QCityItem createFromParcel(Parcel in) {
            return new QCityItem(in);
        }

        @Override
        public QCityItem[] newArray(int size) {
            return new QCityItem[size];
        }
    };
}
