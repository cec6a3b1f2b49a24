/*
 * Hands out one provider per application context and builds it lazily on the first call that
 * passes a context.
 */
package launcher;

import android.content.Context;

/**
 * Holder of the location provider shared by everything in the application's process.
 */
public class LocationProviderHolder {
    private static final LocationProviderHolder instance = new LocationProviderHolder();
    private BaseLocationProvider locationProvider;
    private Context providerContext;

    public static LocationProviderHolder getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls share one provider. A null context returns the
     * current provider, which is null before any call with a context. A different application
     * context replaces the provider, and listeners added to the old one are not moved over.
     */
    public synchronized BaseLocationProvider getLocationProvider(Context context) {
        if (context == null) {
            return locationProvider;
        }
        // Uses the application context when there is one, so an activity is not kept alive and
        // calls from different activities share one provider.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (locationProvider == null || providerContext != appContext) {
            providerContext = appContext;
            locationProvider = new LocationProvider(appContext);
        }
        return locationProvider;
    }
}
