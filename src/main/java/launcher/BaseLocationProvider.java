/*
 * Subclasses implement start and share the listener set, the main-thread handler and the timeout
 * task kept here. stop returns the provider to idle. The timeout task notifies every listener and
 * then stops, but only while a lookup is still running.
 */
package launcher;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Shared state of a location provider: the callbacks, the last address, and the lookup timeout.
 */
public abstract class BaseLocationProvider {
    protected Context context;
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write set, so listeners may be added or removed while a callback loop runs over
     * it, and adding the same callback twice keeps one entry.
     */
    protected Set<AddressCallback> listeners = new CopyOnWriteArraySet<>();
    protected LocatedAddress locatedAddress;
    protected boolean updating;
    /**
     * True when no lookup is running. The timeout task checks it, so a timeout that fires after
     * stop gives no callback.
     */
    protected boolean idle = true;

    /** Fires when a started lookup got no result in time. */
    protected Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!idle) {
                for (AddressCallback callback : listeners) {
                    callback.onTimeout();
                }
                stop();
            }
        }
    };

    public BaseLocationProvider(Context context) {
        this.context = context;
    }

    /**
     * Null until a subclass stores a result.
     */
    public LocationInfo getLastLocation() {
        return locatedAddress;
    }

    public void addListener(AddressCallback callback) {
        if (callback != null) {
            listeners.add(callback);
        }
    }

    public void removeListener(AddressCallback callback) {
        if (callback != null) {
            listeners.remove(callback);
        }
    }

    /**
     * Either the fine or the coarse permission is enough; both are checked for this process's pid
     * and uid.
     */
    protected boolean hasLocationPermission() {
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public abstract void start();

    protected void stop() {
        updating = false;
        idle = true;
    }
}
