/*
 * Exercises the weather service through its global binder, against a local HTTP server that always
 * answers with one fixed JSON body and a settable status. setUp starts the server, points the
 * weather.server property at it, rebinds the preference singleton to the test application's
 * preferences, clears cached weather and city, and registers a recording listener. Each test
 * requests weather for a city or for the default place, pumps the main looper until a callback
 * arrives, and then checks the callbacks, the queries sent, and the files and preferences saved.
 * Other cases cover a dead listener binder, offline delivery of the saved copy, and falling back
 * to the saved file after a server error.
 */
package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.qihoo.browpf.weather.IQWeatherListener;
import com.qihoo.browpf.weather.QCityItem;
import com.qihoo.browpf.weather.QWeatherBean;
import com.qihoo360.replugin.RePlugin;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {
    private static final String DESCRIPTOR = "com.qihoo.browpf.weather.IQWeatherManager";
    /**
     * This is the body of every reply. Its realtime temperature of 26, pm2.5 of 18 and weather
     * name are the values the tests assert.
     */
    private static final String WEATHER = "{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"time\":1765760000,"
            + "\"area\":[[\"广东\",\"44\"],[\"深圳\",\"4403\"],[\"南山区\",\"440305\"]],"
            + "\"air\":{\"aqi\":42,\"co\":1,\"no2\":20,\"o3\":60,\"pm10\":30,\"pm2.5\":18,\"so2\":5,\"pubtime\":\"08:00\"},"
            + "\"realtime\":{\"feeling\":24,\"temperature\":26,\"weather\":\"01\",\"weather_name\":\"多云\"},"
            + "\"weather_img\":\"\"}}";

    static class RecordingListener extends IQWeatherListener.Stub {
        /**
         * The list is synchronized, and city and bean are volatile, because callbacks may write
         * them on a different thread from the one the test reads them on.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        volatile QCityItem city;
        volatile QWeatherBean bean;

        @Override
        public void refreshWeather() {
            events.add("refresh");
        }

        @Override
        public void onWeatherSuccess(QCityItem cityItem, QWeatherBean weatherBean) {
            city = cityItem;
            bean = weatherBean;
            events.add("success");
        }

        @Override
        public void onWeatherFailed(QCityItem cityItem, QWeatherBean weatherBean) {
            city = cityItem;
            bean = weatherBean;
            events.add("failed");
        }

        @Override
        public void onLocationFailed() {
            events.add("locationFailed");
        }
    }

    /** A listener whose process has died: every call fails as a binder call to it would. */
    static class DeadListener extends IQWeatherListener.Stub {
        /**
         * Counts attempted calls. The test expects exactly one, which shows the service stops
         * calling a listener once a call to it has failed.
         */
        int calls;

        @Override
        public void refreshWeather() throws RemoteException {
            calls++;
            // DeadObjectException is the RemoteException a binder call raises when the remote
            // process has died, so each callback behaves like a call to a dead client.
            throw new DeadObjectException();
        }

        @Override
        public void onWeatherSuccess(QCityItem cityItem, QWeatherBean weatherBean) throws RemoteException {
            refreshWeather();
        }

        @Override
        public void onWeatherFailed(QCityItem cityItem, QWeatherBean weatherBean) throws RemoteException {
            refreshWeather();
        }

        @Override
        public void onLocationFailed() throws RemoteException {
            refreshWeather();
        }
    }

    private final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
    /**
     * This is the status code the handler replies with, and a test may change it before a request,
     * as the 500 case does. It is volatile because the server's handler thread reads it.
     */
    private volatile int status = 200;
    private HttpServer server;
    private Application app;
    private IBinder hub;
    private RecordingListener listener;

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the system choose a free loopback port, and the real port is read back for
        // the property below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/w/info", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] body = WEATHER.getBytes(StandardCharsets.UTF_8);
            // The full JSON body is sent with any status, so the 500 test fails on the status
            // alone and not on a bad body.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Points the service's requests at this server. tearDown clears the property again.
        System.setProperty("weather.server", "http://127.0.0.1:" + server.getAddress().getPort());

        app = RuntimeEnvironment.getApplication();
        // AppPrefs keeps the preferences of the process's first application; Robolectric makes one a test.
        Field prefs = AppPrefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(AppPrefs.getInstance(), PreferenceManager.getDefaultSharedPreferences(app));
        // Drops the in-memory weather and the saved city, so no test starts with data left by an
        // earlier one.
        WeatherManager.getInstance().release();
        WeatherCityCache.clearCity(app);
        hub = RePlugin.getGlobalBinder("local_weather_manager");
        listener = new RecordingListener();
        // The first transaction registers the listener, and every later callback in a test goes to
        // it.
        Parcel data = begin();
        data.writeStrongBinder(listener);
        call(IBinder.FIRST_CALL_TRANSACTION, data);
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("weather.server");
    }

    private static Parcel begin() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /**
     * Rewinds the request, sends it, and rethrows any exception the hub wrote into the reply. Both
     * parcels are recycled, so a parcel passed in here must not be used afterwards.
     */
    private void call(int code, Parcel data) throws Exception {
        Parcel reply = Parcel.obtain();
        data.setDataPosition(0);
        hub.transact(code, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        data.recycle();
        reply.recycle();
    }

    private void request() throws Exception {
        Parcel data = begin();
        data.writeString("home");
        call(IBinder.FIRST_CALL_TRANSACTION + 1, data);
    }

    private void requestCity(QCityItem city) throws Exception {
        Parcel data = begin();
        // The int 1 ahead of the city marks a non-null parcelable, the way generated AIDL code
        // writes one.
        data.writeInt(1);
        city.writeToParcel(data, 0);
        data.writeString("home");
        call(IBinder.FIRST_CALL_TRANSACTION + 2, data);
    }

    /** The reply arrives on a worker thread, its callbacks through the main looper. */
    private static void await(BooleanSupplier condition) throws Exception {
        // Tries up to 250 rounds of 20 ms, about five seconds. It returns silently when time runs
        // out, so callers must assert afterwards, as awaitEvent does.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void awaitEvent(String event) throws Exception {
        await(() -> listener.events.contains(event));
        assertTrue(listener.events + " lacks " + event, listener.events.contains(event));
    }

    /** Fetches the weather of a chosen city; done when the reply is saved and called back. */
    private void fetchCityWeather() throws Exception {
        requestCity(new QCityItem("440305", "广东", "深圳", "南山区"));
        awaitEvent("success");
        // The success callback may come before the city file is written, so this also waits for
        // the file.
        await(new File(app.getFilesDir(), "weather_city.json")::exists);
    }

    @Test
    public void cityRequestFetchesParsesSavesAndCallsBack() throws Exception {
        fetchCityWeather();

        // refresh must come before any result.
        assertEquals("refresh", listener.events.get(0));
        String query = queries.get(0);
        // The chosen city's names go into the query in the order province, city, district.
        assertTrue(query, query.contains("&province=广东&city=深圳&district=南山区"));
        assertEquals("深圳", listener.city.getName());
        assertEquals(26, listener.bean.getData().getRealtime().getTemperature());
        assertEquals(18, listener.bean.getData().getAir().getPm25());

        byte[] saved = Files.readAllBytes(new File(app.getFilesDir(), "weather.json").toPath());
        // weather.json holds a marshalled parcel, not JSON text. Unmarshalling it and rewinding
        // lets a QWeatherBean be read back from it.
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(saved, 0, saved.length);
        parcel.setDataPosition(0);
        assertEquals("多云", new QWeatherBean(parcel).getData().getRealtime().getWeatherName());
        assertTrue(new File(app.getFilesDir(), "weather_city.json").exists());
        assertTrue(AppPrefs.getInstance().getWeatherUpdateTime() > 0);
    }

    @Test
    public void deadListenerIsDroppedAndTheOthersStillCalledBack() throws Exception {
        DeadListener dead = new DeadListener();
        Parcel data = begin();
        data.writeStrongBinder(dead);
        call(IBinder.FIRST_CALL_TRANSACTION, data);

        fetchCityWeather();

        // The dead listener was tried once and then dropped, while the live one still got both
        // refresh and success, so one failed call does not stop delivery to the others.
        assertEquals("[refresh, success]", listener.events.toString());
        assertEquals(1, dead.calls);
    }

    @Test
    public void offlineWithChosenCityDeliversLocalCopyWithoutRequest() throws Exception {
        fetchCityWeather();
        listener.events.clear();
        // With a chosen city set and no active network, the request must be answered from the
        // saved copy.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pre_is_choose_city", true).commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        request();
        awaitEvent("failed");

        // There is still only the one query from fetchCityWeather, so the offline request sent
        // none.
        assertEquals(1, queries.size());
        assertEquals("南山区", listener.city.getDistrict());
        assertEquals(26, listener.bean.getData().getRealtime().getTemperature());
    }

    @Test
    public void serverErrorAfterMemoryTrimDeliversSavedCopy() throws Exception {
        fetchCityWeather();
        listener.events.clear();
        // What a memory trim does: the in-memory weather is dropped, the saved file remains.
        WeatherManager.getInstance().release();
        // From here on the server answers 500, still with the JSON body.
        status = 500;

        request();
        awaitEvent("failed");

        // The second query shows the request did reach the server. Since memory was cleared, the
        // failure callback's data must have been read back from the saved file.
        assertEquals(2, queries.size());
        assertEquals(26, listener.bean.getData().getRealtime().getTemperature());
    }
}
