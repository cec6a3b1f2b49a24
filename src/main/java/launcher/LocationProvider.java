/*
 * Resolves the device's current address once per start call. It checks permission, requests a
 * location update, turns the first fix into an address and hands a LocatedAddress to each
 * registered AddressCallback. The inherited updating and idle flags block overlapping requests.
 * Success, a null fix, a reported error, missing permission and a missing manager all end in stop,
 * which unregisters the listener and resets both flags. A 10-second timeout is armed on the
 * main-thread handler for each attempt.
 */
package launcher;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.qihu.mobile.lbs.geocoder.QHAddress;
import com.qihu.mobile.lbs.geocoder.RegeocodeResult;
import com.qihu.mobile.lbs.location.QHLocation;

import java.util.concurrent.CopyOnWriteArraySet;

public class LocationProvider extends BaseLocationProvider {
    private com.qihu.mobile.lbs.location.c locationOptions;
    private com.qihu.mobile.lbs.geocoder.a geocoder;
    private com.qihu.mobile.lbs.location.d locationManager;
    /**
     * Most recent fix; geocodeCallback pairs it with the address it receives.
     */
    private QHLocation lastLocation;
    private com.qihu.mobile.lbs.location.a locationListener = new LocationListener();

    /**
     * On the success branch it stores the LocatedAddress, notifies each listener and stops; any
     * other result is reported as a failure, which also stops.
     */
    com.qihu.mobile.lbs.geocoder.a.a_2 geocodeCallback = new com.qihu.mobile.lbs.geocoder.a.a_2() {
        @Override
        public void a(RegeocodeResult qhReverseGeoCodeResult, String s) {
            Logger2.debug("QHLH", "onRegeoCodeResult===>" + qhReverseGeoCodeResult);
            if (qhReverseGeoCodeResult.a == 0 && qhReverseGeoCodeResult.a() != null) {
                QHAddress qhAddress = qhReverseGeoCodeResult.a();
                Logger2.debug("QHLH", " onReceiveLocation, qhAddress=" + qhAddress);
                locatedAddress = new LocatedAddress(lastLocation, qhAddress);
                for (AddressCallback callback : listeners) {
                    callback.onAddressReceived(locatedAddress);
                }
                stop();
            } else {
                notifyFailure();
            }
        }
    };

    public LocationProvider(Context context) {
        super(context);
        // All setup is inside one try, so if any step throws, the fields after it, such as handler
        // and listeners, stay unset.
        try {
            locationOptions = new com.qihu.mobile.lbs.location.c();
            geocoder = new com.qihu.mobile.lbs.geocoder.a(this.context);
            locationOptions.a(-1L);
            locationOptions.a(10F);
            // 返回的定位信息经纬度类型
            locationOptions.a("WGS84");
            locationOptions.a(true);

            locationManager = com.qihu.mobile.lbs.location.d.a(this.context);
            handler = new Handler(Looper.getMainLooper());
            com.qihu.mobile.lbs.location.d.a(false);
            // A set, so a callback registered twice is notified once; copy-on-write lets the loops
            // iterate while callbacks are added or removed.
            listeners = new CopyOnWriteArraySet<>();
            geocoder.a(geocodeCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void start() {

        try {
            // A request already in progress is not restarted.
            if (updating) {
                Logger2.debug("QHLH", "updating, return");
                return;
            }

            if (!hasLocationPermission()) {
                Logger2.debug("QHLH", "no location permission, return");
                notifyFailure();
                return;
            }
            if (locationManager == null) {
                Logger2.debug("QHLH", "LocationManager is null, return");
                notifyFailure();
                return;
            }
            // The flags are set before the request is made, so a start call arriving meanwhile
            // returns early.
            updating = true;
            idle = false;
            locationManager.a(locationOptions, locationListener, null);
            // Timeout of 10 * 1000 = 10,000 ms, posted on the main-thread handler; an earlier
            // attempt's timeout must not cut this one short.
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, 10 * 1000);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    protected void stop() {
        try {
            if (locationManager != null) {
                locationManager.a(locationListener);
            }
            updating = false;
            idle = true;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Notifies each non-null callback and then stops, so a failure also ends the attempt.
     */
    private void notifyFailure() {
        if (listeners != null) {
            for (AddressCallback callback : listeners) {
                if (callback != null) {
                    callback.onLocationFailed();
                }
            }
        }
        stop();
    }

    public class LocationListener implements com.qihu.mobile.lbs.location.a {

        @Override
        public void a(QHLocation qhLocation) {
            try {
                Logger2.debug("QHLH", " onReceiveLocation, location=" + qhLocation);
                // A null fix ends the attempt as a failure.
                if (qhLocation == null) {
                    notifyFailure();
                    return;
                }
                // Stored before the coordinates are passed on, so geocodeCallback can attach this
                // fix to the address it receives.
                lastLocation = qhLocation;
                geocoder.a(new com.qihu.mobile.lbs.geocoder.d().a(qhLocation.getLatitude(), qhLocation.getLongitude()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void a(String s, int i, Bundle bundle) {
            // Only logs; this callback does not end the attempt.
            Logger2.debug("QHLH", " onLocationError, s=" + s + "i=" + i);
        }

        @Override
        public void a(int i) {
            try {
                Logger2.debug("QHLH", " onLocationError, i=" + i);
                // This error ends the attempt through notifyFailure.
                notifyFailure();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
