/*
 * Tests the location service reached through its global binder. A request registers a listener. A
 * simulated GPS location on the shadow location manager is then reverse-geocoded by a shadow
 * geocoder that always returns one address, and the listener must receive a location carrying
 * those address fields. The second test checks that the timeout counts ten seconds from the latest
 * request. Transactions are written by hand in the layout the service's stub reads, and the main
 * looper is idled or advanced so that posted and delayed work runs.
 */
package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.qihoo.browpf.location.QLocation;
import com.qihoo.browpf.location.QLocationListener;
import com.qihoo360.replugin.RePlugin;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherLocationServiceTest.AddressGeocoder.class)
public class WeatherLocationServiceTest {

    /** A geocoder that knows one address. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("广东省");
            address.setLocality("深圳市");
            address.setSubLocality("南山区");
            address.setPostalCode("440305");
            address.setThoroughfare("科技南路");
            address.setSubThoroughfare("18号");
            return Collections.singletonList(address);
        }
    }

    /**
     * Keeps only the latest location and the latest status. A status of 0 means that no status
     * call has arrived yet.
     */
    static class RecordingListener extends QLocationListener.QLocationListenerStub {
        QLocation location;
        int status;
        String statusText;

        @Override
        public void onLocationReceived(QLocation location) {
            this.location = location;
        }

        @Override
        public void onStatusChanged(int status, String text) {
            this.status = status;
            this.statusText = text;
        }

        @Override
        public void onEvent(String event, int iEvent, Bundle bundle) {
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants fine location permission so that the service is not refused GPS updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Calls requestLocationUpdates through the binder, as the plug-in does. */
    private static void requestUpdates(IBinder service, RecordingListener listener) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The argument layout is: token, an int 0, the listener, another int 0, and a package
        // name. The values are written in the order the service's stub reads them.
        data.writeInterfaceToken("com.qihoo.browpf.location.IQLocationManager");
        data.writeInt(0);
        data.writeStrongBinder(listener);
        data.writeInt(0);
        data.writeString("com.qihoo.browser");
        // Rewinds the parcel so the receiving side reads from the start.
        data.setDataPosition(0);
        service.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
        reply.setDataPosition(0);
        // Rethrows any exception the service wrote into the reply, so a failed request fails the
        // test here rather than later.
        reply.readException();
        data.recycle();
        reply.recycle();
    }

    private void simulateFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the location to the registered listeners. Idling the main looper
        // then runs whatever the service posted, such as the delivery with the geocoded address.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestLocationUpdatesDeliversLocationWithAddress() throws Exception {
        RecordingListener listener = new RecordingListener();
        requestUpdates(RePlugin.getGlobalBinder("local_location_manager"), listener);
        simulateFix();

        QLocation received = listener.location;
        // Coordinates are compared within 1e-6, since they pass through doubles and a parcel.
        assertEquals(22.54, received.getLatitude(), 1e-6);
        assertEquals(113.95, received.getLongitude(), 1e-6);
        assertEquals("广东省", received.getProvince());
        assertEquals("深圳市", received.getCity());
        assertEquals("南山区", received.getDistrict());
        assertEquals("科技南路", received.getStreet());
        assertEquals("18号", received.getStreetNumber());
        assertEquals("440305", received.getAdCode());
    }

    /** The timeout counts from the latest request: an earlier, answered one does not cut it short. */
    @Test
    public void noFixWithinTenSecondsOfARequestReportsTimeout() throws Exception {
        IBinder service = RePlugin.getGlobalBinder("local_location_manager");
        // At t = 0 the first request is answered by a location, then time advances to t = 5 s.
        // That request's ten-second deadline would fall at t = 10 s.
        requestUpdates(service, new RecordingListener());
        simulateFix();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        RecordingListener listener = new RecordingListener();
        requestUpdates(service, listener);
        // At t = 14 s, nine seconds after the second request, the first request's deadline has
        // passed. The new listener must still have no status, which shows that the earlier request
        // did not start its countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(0, listener.status);
        // At t = 16 s, eleven seconds after the second request, its own deadline has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNull(listener.location);
        // Status 10004 must arrive together with the text of time_out_error, and with no location
        // delivered.
        assertEquals(10004, listener.status);
        assertEquals(app.getString(com.qh.mse.R.string.time_out_error), listener.statusText);
    }
}
