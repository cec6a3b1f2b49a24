// Stand-in for the location SDK's manager (com.qihu.mobile.lbs): takes fixes from Android's LocationManager.
package com.qihu.mobile.lbs.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class d {
    private static final int ERROR_NO_PROVIDER = 1;
    private static final int ERROR_NO_PERMISSION = 2;

    private static boolean debug;

    private final Context context;
    private final LocationManager locationManager;
    private final Map<a, LocationListener> requests = new HashMap<>();

    private d(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static d a(Context context) {
        Context app = context.getApplicationContext();
        return new d(app != null ? app : context);
    }

    public static void a(boolean debug) {
        d.debug = debug;
    }

    /** Requests fixes from every enabled provider; looper null means the main looper. */
    @SuppressLint("MissingPermission")
    public synchronized void a(final c option, final a listener, Looper looper) {
        a(listener);
        if (locationManager == null) {
            listener.a(ERROR_NO_PROVIDER);
            return;
        }
        List<String> providers = locationManager.getProviders(true);
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (providers.isEmpty()) {
            listener.a(ERROR_NO_PROVIDER);
            return;
        }
        LocationListener androidListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (debug) {
                    Log.d("QHLocation", "fix " + location);
                }
                if (option.interval < 0) {
                    a(listener);
                }
                listener.a(new QHLocation(location, option.needAddress ? streetNumber(location) : null));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.a(provider, status, extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Looper target = looper != null ? looper : Looper.getMainLooper();
        try {
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, Math.max(option.interval, 0), option.distance, androidListener, target);
            }
            requests.put(listener, androidListener);
        } catch (SecurityException e) {
            locationManager.removeUpdates(androidListener);
            listener.a(ERROR_NO_PERMISSION);
        }
    }

    /** Stops the fixes of the listener. */
    public synchronized void a(a listener) {
        LocationListener androidListener = requests.remove(listener);
        if (androidListener != null && locationManager != null) {
            locationManager.removeUpdates(androidListener);
        }
    }

    private String streetNumber(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> list = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return list == null || list.isEmpty() ? null : list.get(0).getSubThoroughfare();
        } catch (Exception e) {
            return null;
        }
    }
}
