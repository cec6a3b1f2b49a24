/*
 * Maps numeric weather codes and air-quality index values to drawable resources, label strings and
 * colour strings for display. Each function is a stateless when-lookup on the companion object, so
 * callers need no instance and no call order. The three AQI functions share the same six inclusive
 * bands, so a given index gets a matching label, icon and colour.
 */
package launcher

import com.qh.mse.R

class WeatherIcons {
    /**
     * The companion is named, so Kotlin callers write WeatherIcons.getWeatherIcon while Java
     * callers reach it through WeatherIcons.lookup.
     */
    companion object lookup {
        /**
         * Returns a drawable id, picking the night variant when isNight is true; many code groups
         * share one pair, so code 22 and code 9 both give the rain icon.
         */
        fun getWeatherIcon(code: Int, isNight: Boolean): Int {
            return when (code) {
                -1 -> 0
                0 -> if (isNight) R.drawable.notice_weather_sun_night else R.drawable.notice_weather_sun_day
                1, 2 -> if (isNight) R.drawable.notice_weather_cloudy_night else R.drawable.notice_weather_cloudy_day
                3, 4, 5, 6, 7 -> if (isNight) R.drawable.notice_weather_rain_night else R.drawable.notice_weather_rain_day
                8, 21, 19 -> if (isNight) R.drawable.notice_weather_rain_night else R.drawable.notice_weather_rain_day
                9, 22 -> if (isNight) R.drawable.notice_weather_rain_night else R.drawable.notice_weather_rain_day
                10, 23 -> if (isNight) R.drawable.notice_weather_rain_night else R.drawable.notice_weather_rain_day
                11, 24 -> if (isNight) R.drawable.notice_weather_rain_night else R.drawable.notice_weather_rain_day
                12, 25 -> if (isNight) R.drawable.notice_weather_rain_night else R.drawable.notice_weather_rain_day
                13, 14, 33 -> if (isNight) R.drawable.notice_weather_snow_night else R.drawable.notice_weather_snow_day
                15, 26 -> if (isNight) R.drawable.notice_weather_snow_night else R.drawable.notice_weather_snow_day
                16, 27 -> if (isNight) R.drawable.notice_weather_snow_night else R.drawable.notice_weather_snow_day
                17, 28 -> if (isNight) R.drawable.notice_weather_snow_night else R.drawable.notice_weather_snow_day
                18, 32 -> if (isNight) R.drawable.notice_weather_fog_night else R.drawable.notice_weather_fog_day
                20, 29, 30, 31 -> if (isNight) R.drawable.notice_weather_dust_night else R.drawable.notice_weather_dust_day
                49 -> if (isNight) R.drawable.notice_weather_fog_night else R.drawable.notice_weather_fog_day
                53, 54, 55, 56 -> if (isNight) R.drawable.notice_weather_fog_night else R.drawable.notice_weather_fog_day
                57, 58 -> if (isNight) R.drawable.notice_weather_fog_night else R.drawable.notice_weather_fog_day
                99 -> 0
                else -> 0
            }
        }

        /**
         * Bands are inclusive and checked in order: 100 falls in the second band and 101 in the
         * third, while negative values and anything above 300 both get the last label.
         */
        fun getAqiLevel(aqi: Int): String {
            return when (aqi) {
                in 0..50 -> "优";
                in 51..100 -> "良";
                in 101..150 -> "轻度";
                in 151..200 -> "中度";
                in 201..300 -> "重度";
                else -> "严重"
            }
        }

        /**
         * Uses the same bands as getAqiLevel, so 250 gives the serious icon.
         */
        fun getAqiIcon(aqi: Int): Int {
            return when (aqi) {
                in 0..50 -> R.drawable.weather_aqi_excellent;
                in 51..100 -> R.drawable.weather_aqi_good;
                in 101..150 -> R.drawable.weather_aqi_mild;
                in 151..200 -> R.drawable.weather_aqi_medium;
                in 201..300 -> R.drawable.weather_aqi_serious;
                else -> R.drawable.weather_aqi_very_serious
            }
        }

        /**
         * Returns the colour as a "#RRGGBB" string for the caller to parse; values outside every
         * band, negatives included, get the last colour.
         */
        fun getAqiColor(aqi: Int): String {
            return when (aqi) {
                in 0..50 -> "#33C759"; // excellent
                in 51..100 -> "#FE9500"; // good
                in 101..150 -> "#E9A200"; // mild
                in 151..200 -> "#E95851"; // medium
                in 201..300 -> "#E10101"; // serious
                else -> "#B10000"
            }
        }
    }
}
