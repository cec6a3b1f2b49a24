/*
 * Fetches weather for a city over HTTP and hands the result to registered WeatherCallback
 * listeners through a main-looper Handler. When offline or when a request fails, it falls back to
 * the last saved result. refreshWeather picks the city from a saved choice, the last known
 * location or a one-shot location listener, then calls requestWeatherFromWeb. Its callback saves
 * the parsed bean to a private file, caches it in weatherBean and posts message 3, while failures
 * post message 2 with loadLocalWeather's result. weatherBean, weatherReady and lastCityItem are
 * shared by these paths and gate a 60-second shortcut that replays the cached bean without a
 * request.
 */
package launcher;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.qihoo.browpf.weather.QCityItem;
import com.qihoo.browpf.weather.QWeatherBean;
import com.qihoo.browpf.weather.QWeatherData;
import com.qihoo.browser.memory.MemoryMonitor;
import com.qihoo.browser.plugin.AppContextHolder;
import com.qihoo.browser.util.SystemInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class WeatherManager {
    /**
     * City of the last successful response; requestWeatherFromWeb compares against it with equals
     * to decide whether the cached bean may be replayed.
     */
    private QCityItem lastCityItem;
    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static WeatherManager instance;
    /**
     * Non-null only while waiting for a location fix. refreshWeather checks it so the provider
     * never gets a second listener, and message 5 or release clears it.
     */
    private LocationListener locationListener = null;
    /**
     * In-memory copy of the last bean, fetched or read back from the file; null makes
     * loadLocalWeather reread the saved file.
     */
    private QWeatherBean weatherBean;
    /**
     * Set true after a successful parse and false after any failure. Only together with a fresh
     * update time and the same city does it allow the shortcut.
     */
    private boolean weatherReady;

    private WeatherManager() {
        // listeners and handler are field initializers, so they are already set when this runs
        // even though they are declared further down.
        registerMemoryListener();
    }

    private void registerMemoryListener() {
        MemoryMonitor.register(new MemoryMonitor.MemoryTrimCallback() {
            @Override
            public void onTrimMemory(int level) {
                // Only this one trim level triggers release; other levels keep the cache and the
                // listener.
                if (level == 4) {
                    release();
                }
            }
        });
    }

    public static WeatherManager getInstance() {
        // The unsynchronized check keeps later calls lock-free, and the second check under the
        // class lock stops two threads that both saw null from creating two managers.
        if (instance == null){
            synchronized(WeatherManager.class) {
                if (instance == null) {
                    instance = new WeatherManager();
                }
            }
        }
        return instance;
    }

    public synchronized void refreshWeather(Context context){
        Log.d("weather", "getWeather");
        if (context == null || listeners == null || handler == null) {
            return;
        }
        QCityItem cityItem = null;
        try {
            // Message 0 runs every listener's onRefresh on the main thread before any result
            // arrives.
            handler.sendEmptyMessage(0);

            // The saved city is used only when one was pre-chosen; otherwise cityItem stays null
            // and the location path below is taken.
            if (AppPrefs.getInstance().isPreChooseCity()) {
                cityItem = WeatherCityCache.loadCity(context);
            }
            // Offline with a known city, the saved weather is posted as message 2 and no request
            // is made. Offline without a city still falls through to a request, whose failure
            // callback posts the same fallback.
            if (!NetworkUtils.isNetworkAvailable(context) && cityItem != null) {
                QWeatherBean qWeatherBean = loadLocalWeather(context);
                Message message = handler.obtainMessage(2);
                Bundle bundle = new Bundle();
                bundle.putSerializable("cityItem", cityItem);
                bundle.putSerializable("weatherBean", qWeatherBean);
                message.setData(bundle);
                handler.sendMessage(message);
                return;
            }
        } catch (Exception e) {
        }
        // Exceptions from the block above are swallowed, so the method still goes on to the
        // location lookup or a request.
        try {
            if (cityItem == null || cityItem.isEmpty()) {
                BaseLocationProvider provider = LocationProviderHolder.getInstance().getLocationProvider(AppContextHolder.appContext);
                if (provider != null) {
                    LocationInfo info = provider.getLastLocation();
                    if (info != null && !TextUtils.isEmpty(info.getCity())) {
                        // Mode 0 sends the district and allows one retry without it.
                        requestWeatherFromWeb(context, toCityItem(info), 0);
                    } else {
                        // No known location yet: listen for one and request without a city meanwhile.
                        if (locationListener == null) {
                            Logger2.info("weather", "add listener");
                            locationListener = new LocationListener(context);
                            provider.addListener(locationListener);
                        }
                        provider.start();
                        // A null city sends no province, city or district parameters; the city is
                        // then derived from the response by toCityItemFromBean.
                        requestWeatherFromWeb(context,  null, 0);
                    }

                }
            } else {
                // Mode 2 sends the district but never retries: a reply with errno 1 goes straight
                // to the saved-weather fallback.
                requestWeatherFromWeb(context, cityItem, 2);
            }
        } catch (Exception e) {
            // Any exception while choosing or requesting posts message 2 with whatever
            // loadLocalWeather returns, which may be null.
            QWeatherBean qWeatherBean = loadLocalWeather(context);
            Message message = handler.obtainMessage(2);
            Bundle bundle = new Bundle();
            bundle.putSerializable("cityItem", cityItem);
            bundle.putSerializable("weatherBean", qWeatherBean);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Only code, province, city name and district are copied into the new item.
     */
    private static QCityItem toCityItem(LocationInfo info) {
        QCityItem cityItem = new QCityItem();
        cityItem.code = info.getCode();
        cityItem.province = info.getProvince();
        cityItem.name = info.getCity();
        cityItem.district = info.getDistrict();
        return cityItem;
    }

    public void requestWeatherFromWeb(final Context context, final QCityItem cityItem, final int mode){
        Logger2.debug("weather", "requestWeatherFromWeb");
        // With no listener nobody would receive a result, so no request is made; this also stops
        // the retry inside onSuccess once every listener is gone.
        if (listeners == null || listeners.size() < 1) {
            return;
        }
        long updateTime = AppPrefs.getInstance().getWeatherUpdateTime();
        // Within 60 s of the last successful update, for an equal city and with a cached bean, the
        // bean is replayed as message 3 after 1 s instead of calling the server. For example, an
        // update 40 s ago for the same city replays, while one 70 s ago issues a new request. A
        // null city never qualifies.
        if(System.currentTimeMillis() - updateTime < 60 * 1000L
                && cityItem != null && cityItem.equals(lastCityItem) && weatherReady
                && weatherBean != null && handler != null){
            Message message = handler.obtainMessage(3);
            Bundle bundle = new Bundle();
            bundle.putSerializable("cityItem",cityItem);
            bundle.putSerializable("weatherBean", weatherBean);
            message.setData(bundle);
            handler.sendMessageDelayed(message, 1000);
            return;
        }
        String weatherUrl = buildWeatherUrl(cityItem, mode);
        Logger2.debug("weather", "requestWeatherFromWeb: " + weatherUrl);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    Log.i("weather", "onSuccess: " + s);
                    JSONObject jsonObject = new JSONObject(s);
                    // errno defaults to 1 when absent, so a body without it is treated like an
                    // explicit 1.
                    int ret = jsonObject.optInt("errno", 1);
                    if (ret == 1){
                        // 重试
                        if (mode != 0){
                            // Only a mode-0 attempt retries, once, with mode 1, which drops the
                            // district. A second errno 1, or errno 1 in mode 1 or 2, throws into
                            // the fallback below.
                            throw new Exception("error code");
                        }
                        requestWeatherFromWeb(context, cityItem, 1);
                        // This return also skips the saveCity at the end; the retry's own callback
                        // saves the city instead.
                        return;
                    } else {
                        QWeatherBean weatherBean = new Gson().fromJson(s, QWeatherBean.class);
                        Log.d("weather", "onSuccess: " + weatherBean);
                        // Any errno other than 0 and 1 reaches no listener at all, yet the city is
                        // still saved below.
                        if (weatherBean !=null && weatherBean.errno == 0) {
                            QCityItem resultCity;
                            // Without a requested city, the city comes from the response's area
                            // list and may be null.
                            if (cityItem == null || cityItem.isEmpty()) {
                                resultCity = toCityItemFromBean(weatherBean);
                            } else {
                                resultCity = cityItem;
                            }

                            // Persisted so loadLocalWeather can return this result after release
                            // clears the in-memory copy.
                            saveWeatherToFile(context, weatherBean);
                            WeatherManager.this.weatherBean = weatherBean;

                            // 根据天气情况计算UI
                            Message msg = handler.obtainMessage(3);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("cityItem",resultCity);
                            bundle.putSerializable("weatherBean",WeatherManager.this.weatherBean);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                            // An empty result city clears the saved city choice, although the
                            // saveCity call at the end then stores the requested city again.
                            if (resultCity == null || resultCity.isEmpty()) {
                                WeatherCityCache.clearCity(context);
                            } else {
                                if (mode == 1) {
                                    // After a mode-1 retry the district is blanked on resultCity,
                                    // which is the same object as cityItem when a city was passed,
                                    // and that object becomes lastCityItem.
                                    resultCity.district = "";
                                }
                            }
                            weatherReady = true;
                            lastCityItem = resultCity;
                            // The update time is written only here, so failures never refresh the
                            // 60-second window.
                            AppPrefs.getInstance().setWeatherUpdateTime(System.currentTimeMillis());
                        }
                    }
                } catch (Exception e) {
                    try{
                        // Clearing the flag stops the next request from taking the shortcut.
                        weatherReady = false;
                        Logger2.warn("weather", "onSuccess", e);
                        QWeatherBean qWeatherBean = loadLocalWeather(context);
                        Message message = handler.obtainMessage(2);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cityItem", cityItem);
                        bundle.putSerializable("weatherBean", qWeatherBean);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }catch (Exception e1){
                    }
                }
                try {
                    // Runs after both the success and failure branches, except the retry return,
                    // storing the requested city, which may be null.
                    WeatherCityCache.saveCity(context, cityItem);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable throwable, int i, String s) {
                try{
                    // Same fallback as a parse failure: message 2 with the saved weather and the
                    // requested city.
                    weatherReady = false;
                    QWeatherBean qWeatherBean = loadLocalWeather(context);
                    Message message = handler.obtainMessage(2);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("cityItem", cityItem);
                    bundle.putSerializable("weatherBean", qWeatherBean);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }catch (Exception e1){
                }

                try{
                    WeatherCityCache.saveCity(context, cityItem);

                }catch (Exception e1){

                }
            }
        };

        HttpClient.getInstance().request(weatherUrl, new HashMap<String, String>(), SystemInfo.getCommonHeaders(), callback, true);
    }

    /**
     * Builds a city from the response when none was requested, taking the first string of each
     * area entry: index 0 is the province, 1 the city and 2 the district.
     */
    private static QCityItem toCityItemFromBean(QWeatherBean weatherBean) {
        QWeatherData data = weatherBean.data;

        List<List<String>> areas = data != null ? data.area : null;
        int areasSize = areas != null ? areas.size() : 0;

        // The code is read only when realtime is present; otherwise it is empty, which makes the
        // result null.
        String resultCode = data != null && data.realtime != null ? String.valueOf(data.getCityCode()) : "";
        // For example, area [["P"],["C"]] with a realtime block gives province P, city C and
        // district "".
        String resultProvince = areasSize > 0 && (areas.get(0) != null) && !areas.get(0).isEmpty() ? areas.get(0).get(0) : "";
        String resultCity = areasSize > 1 && (areas.get(1) != null) && !areas.get(1).isEmpty() ? areas.get(1).get(0) : "";
        String resultDistrict = areasSize > 2 && (areas.get(2) != null) && !areas.get(2).isEmpty() ? areas.get(2).get(0) : "";

        // The result is null unless both code and province are non-empty; city and district may be
        // empty.
        return TextUtils.isEmpty(resultCode) || TextUtils.isEmpty(resultProvince) ? null : new QCityItem(resultCode, resultProvince, resultCity, resultDistrict);
    }

    private void saveWeatherToFile(Context context, QWeatherBean model){
        if (context == null || model == null) {
            Logger2.error("weather", "context or model is null, why?");
            return;
        }
        // The bean is flattened with writeToParcel and the raw marshalled bytes are written. The
        // file therefore holds Parcel data rather than JSON text, and only the
        // QWeatherBean(Parcel) constructor can read it back.
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        FileOutputStream fileOutputStream = null;
        try {
            // MODE_PRIVATE replaces any previous content of the file.
            fileOutputStream = context.openFileOutput("weather.json", Context.MODE_PRIVATE);
            fileOutputStream.write(parcel.marshall());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null){
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Recycled in finally so the parcel goes back to the pool even when the write fails.
            parcel.recycle();
        }
    }

    public synchronized QWeatherBean loadLocalWeather(Context context){
        // Memoized: the file is read only when nothing is cached, under the same monitor as
        // refreshWeather.
        if (weatherBean == null) {
            byte[] weatherParcel = ConfigFileReader.readConfigBytes(context, "weather.json");
            if(weatherParcel != null && weatherParcel.length > 0) {
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(weatherParcel, 0, weatherParcel.length);
                // unmarshall leaves the read position at the end, so it is reset to 0 before the
                // constructor reads fields.
                parcel.setDataPosition(0);
                weatherBean = new QWeatherBean(parcel);
                parcel.recycle();
                try {
                    Logger2.debug("weather", "getLocalWeather***data= " + weatherBean.getData().toString());
                }catch (Exception e){
                    Logger2.error("weather", "getWeather***data error!!!");
                }
            } else {
                Logger2.error("weather", "can't load requestWeatherFormLocal parcel neither from asset or local storage");
                // With no saved data null is returned, and callers post that null to their
                // listeners.
                return null;
            }
        }
        return weatherBean;
    }

    public void release(){
        weatherBean = null;
        try{
            BaseLocationProvider provider = LocationProviderHolder.getInstance().getLocationProvider(AppContextHolder.appContext);
            // Exceptions from the lookup or the removal are swallowed; locationListener is cleared
            // only when removal returns normally.
            provider.removeListener(locationListener);
            locationListener = null;
        }catch (Exception e){
        }
    }

    public static final String buildWeatherUrl(QCityItem city, int mode) {
        StringBuilder api = new StringBuilder();
        // The server base comes from the weather.server system property, with a fixed default.
        api.append(System.getProperty("weather.server", "http://gw.weatherapi.example")).append("/w/info");
        api.append("?uuid=" + SystemInfo.getUUID());
        api.append("&m2=" + SystemInfo.getVerifyId());
        // A null city sends no location parameters.
        if (city != null) {
            api.append("&province=" + city.getProvince()); //省份
            api.append("&city=" + city.getName()); //市？
            // Mode 1 omits the district: province P, city C, district D in mode 1 gives
            // "&province=P&city=C".
            if (mode == 0 || mode == 2) {
                api.append("&district=" + city.getDistrict()); //区
            }
        }
        return api.toString();
    }

    /**
     * A copy-on-write list lets handleMessage iterate a snapshot while other threads add or remove
     * listeners.
     */
    private List<WeatherCallback> listeners = new CopyOnWriteArrayList<WeatherCallback>();

    /**
     * Bound to the main looper, so every listener callback runs on the UI thread, whichever thread
     * posted the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // An exception thrown by one listener is swallowed here and skips the listeners after
            // it for that message.
            try {
                switch (msg.what){
                    case 0:
                    {//refresh, loading data
                        if (listeners != null){
                            for (WeatherCallback listener: listeners){
                                if (listener != null){
                                    listener.onRefresh();
                                }
                            }
                        }
                    }

                    break;
                    // Posted by LocationListener when location fails or times out.
                    case 1:
                    {//loading failed
                        if (listeners != null){
                            for (WeatherCallback listener: listeners){
                                if (listener != null){
                                    listener.onLocationFailed();
                                }
                            }
                        }
                    }

                    break;
                    // The fallback path: listeners receive the saved bean, possibly null, through
                    // onWeatherFailed.
                    case 2:
                    {//update local data to UI
                        Bundle bundle = msg.getData();
                        // A missing key yields null, which is passed to listeners as is.
                        QCityItem city = (QCityItem) bundle.getSerializable("cityItem");
                        QWeatherBean qWeatherBean = (QWeatherBean) bundle.getSerializable("weatherBean");

                        if (listeners != null){
                            for (WeatherCallback listener: listeners){
                                if (listener != null){
                                    listener.onWeatherFailed(city, qWeatherBean);
                                }
                            }
                        }

                    }
                    break;
                    // The success path, used for fresh responses and for shortcut replays alike.
                    case 3:
                    {//update http data to UI
                        Bundle bundle = msg.getData();
                        QCityItem city = (QCityItem) bundle.getSerializable("cityItem");
                        QWeatherBean qWeatherBean = (QWeatherBean) bundle.getSerializable("weatherBean");

                        if (listeners != null){
                            for (WeatherCallback listener: listeners){
                                if (listener != null){
                                    listener.onWeatherSuccess(city, qWeatherBean);
                                }
                            }
                        }
                    }
                    break;

                    // Removes the one-shot location listener on the main thread after an address,
                    // failure or timeout.
                    case 5:
                        BaseLocationProvider provider = LocationProviderHolder.getInstance().getLocationProvider(AppContextHolder.appContext);
                        if (provider != null){
                            if (locationListener != null) {
                                Logger2.info("weather", "remove listener");
                                provider.removeListener(locationListener);
                                locationListener = null;
                            }
                        }
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    public void addListener(WeatherCallback listener, boolean isAutoRefresh) {
        if (listeners == null){
            listeners = new CopyOnWriteArrayList<WeatherCallback>();
        }
        // Duplicates are ignored, so each listener is called once per message.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Auto refresh needs the application context; refreshWeather then runs on the caller's
        // thread up to the HTTP request.
        if (isAutoRefresh && AppContextHolder.appContext != null) {
            refreshWeather(AppContextHolder.appContext);
        }
    }

    public void removeListener(WeatherCallback listener) {
        if (listeners != null){
            listeners.remove(listener);
        }
    }

    /**
     * One-shot location callback registered by refreshWeather when no last location was known;
     * each outcome posts message 5 to detach it.
     */
    class LocationListener implements AddressCallback {
        private Context context = null;

        public LocationListener(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void onAddressReceived(final LocationInfo addr) {
            if (listeners == null){
                return;
            }

            QCityItem cityItem = toCityItem(addr);
            // Mode 0, so an errno 1 reply retries once without the district.
            requestWeatherFromWeb(context, cityItem, 0);

            Logger2.info("weather", "onLocationSuccess");

            postLocationUpdate();
        }


        private void postLocationUpdate() {
            handler.sendMessage(handler.obtainMessage(5));
        }

        @Override
        public void onLocationFailed() {
            // Listeners learn that location failed; the city-less request made by refreshWeather
            // is the only weather request in this case.
            handler.sendEmptyMessage(1);
            postLocationUpdate();

            Logger2.info("weather", "onLocationFailed");
        }

        @Override
        public void onTimeout() {
            handler.sendEmptyMessage(1);
            postLocationUpdate();

            Logger2.info("weather", "onLocationTimeOut");
        }
    }

    /**
     * Forces a fresh fetch for a given city, such as after the user picks one.
     */
    public void refreshWeatherData(Context context, QCityItem item) {
        if (context == null || listeners == null || item == null) {
            return;
        }
        try {
            handler.sendEmptyMessage(0);

            // Deleting the saved file and clearing weatherBean keep a failure from falling back to
            // the previous city's weather. This also defeats the 60-second shortcut, which needs a
            // cached bean.
            File weatherFile = new File(context.getFilesDir(), "weather.json");
            if (weatherFile.exists()){
                weatherFile.delete();
            }

            weatherBean = null;
            // An empty item only triggers the onRefresh message; no request follows and listeners
            // get no result.
            if (!item.isEmpty()) {
                requestWeatherFromWeb(context, item, 0);
            }
        } catch (Exception e) {
            try {
                // Because the file and cache were cleared first, this can post a null bean.
                QWeatherBean qWeatherBean = loadLocalWeather(context);
                Message message = handler.obtainMessage(2);
                Bundle bundle = new Bundle();
                bundle.putSerializable("cityItem", item);
                bundle.putSerializable("weatherBean", qWeatherBean);
                message.setData(bundle);
                handler.sendMessage(message);
            }catch (Exception e1){
            }
            Logger2.error("weather", "onSuccess", e);
        }
    }
}
