/*
 * Holds one weather snapshot: a time value, an area list, air quality, current conditions and an
 * image string. AirQuality and WeatherRealtime are nested parcelables. The parcel format writes
 * time and weather_img, then air and realtime inline through their own writeToParcel, then area as
 * a list. The Parcel constructor reads in that same order, which differs from the field
 * declaration order. The city name and code both come from the last area entry.
 */
package com.qihoo.browpf.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QWeatherData implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public long time;
    /**
     * Each inner list holds a name at index 0 and a code at index 1, and the last inner list is
     * taken as the city.
     */
    public List<List<String>> area;
    public AirQuality air;
    public WeatherRealtime realtime;
    private String weather_img;

    public QWeatherData(Parcel in) {
        time = in.readLong();
        weather_img = in.readString();
        air = AirQuality.CREATOR.createFromParcel(in);
        realtime = WeatherRealtime.CREATOR.createFromParcel(in);
        // If reading the list throws, the exception is printed and area keeps whatever was already
        // filled, so construction still completes.
        try {
            area = new ArrayList<>();
            in.readList(area, ArrayList.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    // area的最后一项对应城市名和城市编码
    public String getCityName() {
        // Example: area [["A","1"],["B","2"]] gives "B". A null or empty area gives "". An empty
        // last entry throws IndexOutOfBoundsException inside the try and also yields "".
        String name = "";
        try {
            if ( area != null &&  !area.isEmpty())
                name = area.get( area.size() - 1).get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    public String getCityCode() {
        // Same lookup as getCityName but at index 1, so a last entry holding only a name yields
        // "".
        String code = "";
        try {
            if ( area != null &&  !area.isEmpty())
                code = area.get( area.size() - 1).get(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }


    public WeatherRealtime getRealtime() {
        return realtime;
    }

    public AirQuality getAir() {
        return air;
    }


    public String getWeatherImg() {
        return weather_img;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeString(weather_img);
        // air and realtime carry no null marker, so both must be non-null here, and the reader
        // always expects both.
        air.writeToParcel(dest, flags);
        realtime.writeToParcel(dest, flags);
        dest.writeList(area);
    }


    @Override
    public String toString() {
        return "QWeatherData{" +
                "time=" + time +
                ", area=" + area +
                ", air=" + air +
                ", realtime=" + realtime +
                ", weather_img='" + weather_img + '\'' +
                '}';
    }

    public static final Creator<QWeatherData> CREATOR = new Creator<QWeatherData>() {

        public QWeatherData createFromParcel(Parcel source) {
            return new QWeatherData(source);
        }

        public QWeatherData[] newArray(int size) {
            return new QWeatherData[size];
        }
    };

    public static class AirQuality implements Parcelable, Serializable {
        private int aqi;
        private int co;
        private int no2;
        private int o3;
        private int pm10;

        /**
         * Gson reads the JSON key "pm2.5" into this field, since a dot cannot appear in a Java
         * field name.
         */
        @SerializedName(value = "pm2.5")
        private int pm25;
        private int so2;
        private String pubtime;       // 污染物检测时间

        /**
         * Reads the seven ints and then pubtime in the order writeToParcel writes them: aqi, co,
         * no2, o3, pm10, pm25, so2.
         */
        public AirQuality(Parcel in) {
            aqi = in.readInt();
            co = in.readInt();
            no2 = in.readInt();
            o3 = in.readInt();
            pm10 = in.readInt();
            pm25 = in.readInt();
            so2 = in.readInt();
            pubtime = in.readString();
        }


        public int getPm25() {
            return pm25;
        }

        public int getAqi() {
            return aqi;
        }

        public int getCo() {
            return co;
        }

        public int getNo2() {
            return no2;
        }

        public int getO3() {
            return o3;
        }

        public int getPm10() {
            return pm10;
        }

        public int getSo2() {
            return so2;
        }

        public String getPubtime() {
            return pubtime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(aqi);
            dest.writeInt(co);
            dest.writeInt(no2);
            dest.writeInt(o3);
            dest.writeInt(pm10);
            dest.writeInt(pm25);
            dest.writeInt(so2);
            dest.writeString(pubtime);
        }

        @Override
        public String toString() {
            return "AirQuality{" +
                    "aqi=" + aqi +
                    ", co=" + co +
                    ", no2=" + no2 +
                    ", o3=" + o3 +
                    ", pm10=" + pm10 +
                    ", pm25=" + pm25 +
                    ", so2=" + so2 +
                    ", pubtime='" + pubtime + '\'' +
                    '}';
        }

        public static final Creator<AirQuality> CREATOR = new Creator<AirQuality>() {

            public AirQuality createFromParcel(Parcel source) {
                return new AirQuality(source);
            }

            public AirQuality[] newArray(int size) {
                return new AirQuality[size];
            }
        };
    }


    public static class WeatherRealtime implements Parcelable, Serializable {
        private static final long serialVersionUID = 1L;

        private int feeling;
        private int temperature;
        private String weather;
        private String weather_name;

        public WeatherRealtime(Parcel in) {
            feeling = in.readInt();
            temperature = in.readInt();
            weather = in.readString();
            weather_name = in.readString();
        }

        public String getWeather() {
            return weather;
        }

        /**
         * Turns the weather code string into an int, for example "07" gives 7. Null gives 0. Any
         * string parseInt rejects also gives 0 after printing the exception, such as a non-number
         * or the empty string left over from "00".
         */
        public int getWeatherIndex() {
            if (weather == null)
                return 0;
            String code = weather;
            // strip leading zeros before parsing
            while (code.startsWith("0")) {
                code = code.substring(1);
            }
            try {
                return Integer.parseInt(code);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        public int getFeeling() {
            return feeling;
        }

        public int getTemperature() {
            return temperature;
        }

        public String getWeatherName() {
            return weather_name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(feeling);
            dest.writeInt(temperature);
            dest.writeString(weather);
            dest.writeString(weather_name);
        }

        @Override
        public String toString() {
            return "WeatherRealtime{" +
                    "feeling=" + feeling +
                    ", temperature=" + temperature +
                    ", weather='" + weather + '\'' +
                    ", weather_name='" + weather_name + '\'' +
                    '}';
        }

        public static final Creator<WeatherRealtime> CREATOR = new Creator<WeatherRealtime>() {
            @Override
            public WeatherRealtime createFromParcel(Parcel in) {
                return new WeatherRealtime(in);
            }

            @Override
            public WeatherRealtime[] newArray(int size) {
                return new WeatherRealtime[size];
            }
        };
    }
}
