/*
 * Serves location requests that arrive through the QLocationManager stub by registering callbacks
 * with a BaseLocationProvider. The provider is fetched from LocationProviderHolder on the first
 * request. Each listener is keyed by its IBinder in the callbacks map, so repeated requests from
 * one listener reuse a single LocationCallback, and removeLocationUpdates finds that same callback
 * to detach it. The provider reports back through AddressCallback: success becomes a QLocation
 * wrapping a QHLocationAdapter, and failure or timeout becomes an onStatusChanged code with
 * localized text. All map access locks on the map itself.
 */
package com.qihoo.browser.pluginservice.location;

import android.app.PendingIntent;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.qh.mse.R;
import com.qihoo.browpf.location.QLocation;
import com.qihoo.browpf.location.QLocationListener;
import com.qihoo.browpf.location.QLocationManager;
import com.qihoo.browpf.location.QLocationRequest;
import com.qihoo.browser.plugin.AppContextHolder;

import java.util.HashMap;

import launcher.AddressCallback;
import launcher.BaseLocationProvider;
import launcher.LocatedAddress;
import launcher.LocationInfo;
import launcher.LocationProviderHolder;

public class LocationService extends QLocationManager.QLocationManagerStub {
    /**
     * Keyed by listener.asBinder() rather than the listener object, because the binder identifies
     * the same remote listener across calls even when the proxy object differs.
     */
    private final HashMap<IBinder, LocationCallback> callbacks = new HashMap<>();
    private final Context context;
    /**
     * Null until the first requestLocationUpdates and reused after that; removeLocationUpdates
     * checks for null before touching it.
     */
    private BaseLocationProvider provider;

    public LocationService(Context context) {
        this.context = context;
    }

    /**
     * Returns the stored callback for this listener's binder, or creates one; a null listener
     * yields null.
     */
    private LocationCallback getOrCreateCallback(QLocationListener listener) {
        if (listener == null) {
            return null;
        }
        synchronized (callbacks) {
            final IBinder binder = listener.asBinder();
            LocationCallback callback = callbacks.get(binder);
            if (callback == null) {
                callback = new LocationCallback(listener);
            }
            // When an entry already exists, this put just maps the binder to the same callback
            // again.
            callbacks.put(binder, callback);
            return callback;
        }
    }

    /**
     * Lookup only, it never adds an entry, so removing a listener that was never registered ends
     * early.
     */
    private LocationCallback findCallback(QLocationListener listener) {
        if (listener == null) {
            return null;
        }
        synchronized (callbacks) {
            final IBinder binder = listener.asBinder();
            return callbacks.get(binder);
        }
    }

    @Override
    public void requestLocationUpdates(QLocationRequest request, QLocationListener listener, PendingIntent intent, String packageName) {
        // Fetched once and kept for every later request.
        if (provider == null) {
            provider = LocationProviderHolder.getInstance().getLocationProvider(context);
        }
        // With a null listener, the callback handed to addListener is null.
        final LocationCallback callback = getOrCreateCallback(listener);
        provider.addListener(callback);
        // start() runs on every request, including repeat requests from a listener that is already
        // registered.
        provider.start();
    }

    @Override
    public void removeLocationListener(QLocationListener listener) {
    }

    @Override
    public void removeLocationUpdates(QLocationListener listener, PendingIntent intent, String packageName) {
        final LocationCallback callback = findCallback(listener);
        if (callback == null) {
            return;
        }
        if (provider != null) {
            provider.removeListener(callback);
        }
        // The callback is detached from the provider first, then its entry is dropped under the
        // same binder key that getOrCreateCallback used.
        synchronized (callbacks) {
            callbacks.remove(listener.asBinder());
        }
    }

    @Override
    public QLocation getLastLocation(String packageName) {
        return null;
    }

    /**
     * Forwards provider events to one QLocationListener. A RemoteException from the remote
     * listener is printed and not passed back to the provider; failure reports status 40003 and
     * timeout reports 10004, each with its own localized string.
     */
    public static class LocationCallback implements AddressCallback {
        private QLocationListener listener;

        LocationCallback(QLocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationFailed() {
            try {
                listener.onStatusChanged(40003, AppContextHolder.appContext.getResources().getString(R.string.cannot_get_location));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTimeout() {
            try {
                listener.onStatusChanged(10004, AppContextHolder.appContext.getResources().getString(R.string.time_out_error));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAddressReceived(LocationInfo locationInfo) {
            try {
                // The provider must deliver a LocatedAddress here; the cast is unchecked and only
                // RemoteException is caught.
                final LocatedAddress address = (LocatedAddress) locationInfo;
                // The same QHLocation feeds both the QLocation base and the adapter, and the
                // adapter also carries the geocoded address.
                final QLocation result = new QLocation(address.getLocation(), new QHLocationAdapter(address.getLocation(), address.getAddress()));
                listener.onLocationReceived(result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
