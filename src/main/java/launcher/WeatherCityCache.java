/*
 * Keeps the chosen weather city in a static in-memory field backed by the file weather_city.json
 * in the app's private files directory. Despite the .json name, the file holds raw Parcel bytes.
 * loadCity serves the memory copy first and otherwise decodes the file through ConfigFileReader,
 * which falls back to a bundled asset of the same name when no file exists.
 */
package launcher;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.qihoo.browpf.weather.QCityItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WeatherCityCache {
    private static QCityItem cachedCity;

    public static void saveCity(Context context, QCityItem cityItem) {
        if (context == null) {
            return;
        }
        if (cityItem == null) {
            return;
        }
        // Cities without a province are never saved.
        if (TextUtils.isEmpty(cityItem.getProvince())) {
            return;
        }
        // Skips the write when the city equals the cached one, as judged by QCityItem.equals.
        if (cachedCity != null && cityItem != null) {
            if (cachedCity.equals(cityItem)) {
                return;
            }
        }

        Parcel parcel = Parcel.obtain();
        cityItem.writeToParcel(parcel, 0);

        FileOutputStream out = null;
        try {
            out = context.openFileOutput("weather_city.json", Context.MODE_PRIVATE);
            out.write(parcel.marshall());
            // The memory copy is updated only after the write succeeds, so a failed write leaves
            // the previous city cached.
            cachedCity = cityItem;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The Parcel is returned to its pool on every path, including write failures.
            parcel.recycle();
        }
    }

    public static void clearCity(Context context) {
        File file = new File(context.getFilesDir(), "weather_city.json");
        if (file.exists()) {
            file.delete();
        }
        // After clearing, a later loadCity can still return a city if a bundled asset of that name
        // exists, because the reader falls back to assets.
        cachedCity = null;
    }

    public static QCityItem loadCity(Context context) {
        if (cachedCity != null) {
            return cachedCity;
        }
        byte[] bytes = ConfigFileReader.readConfigBytes(context, "weather_city.json");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }

        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data, so it must be rewound before
        // createFromParcel or the read starts past the content.
        parcel.setDataPosition(0);
        QCityItem cityItem = QCityItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        cachedCity = cityItem;
        return cityItem;
    }



}
