/*
 * Receives weather events: a refresh signal, success or failure for a city with its data, and a
 * failure to locate.
 */
package launcher;

import com.qihoo.browpf.weather.QCityItem;
import com.qihoo.browpf.weather.QWeatherBean;

public interface WeatherCallback {
    void onRefresh();
    void onWeatherSuccess(QCityItem cityItem, QWeatherBean weatherBean);
    void onWeatherFailed(QCityItem cityItem, QWeatherBean weatherBean);
    void onLocationFailed();
}
