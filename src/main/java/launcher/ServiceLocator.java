/*
 * Process-wide registry mapping an interface class to one implementation instance, held in a
 * lazily created singleton. Lookups and registrations share one lock; registering the same class
 * again replaces the earlier service.
 */
package launcher;

import java.util.HashMap;
import java.util.Map;

public class ServiceLocator {

    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Object lock = new Object();

    <T> void putService(Class<T> interfaceClass, T service) {
        Preconditions.checkNotNull(interfaceClass, "Null interfaceClass.");
        Preconditions.checkNotNull(service, "Null service.");
        // Rejects a service whose runtime class is not assignable to the key class, so the cast in
        // findService holds.
        Preconditions.checkAssignable(interfaceClass, service.getClass(),
                "interfaceClass must be super class of service.");
        synchronized (lock) {
            services.put(interfaceClass, service);
        }
    }

    <T> T findService(Class<T> interfaceClass) {
        Preconditions.checkNotNull(interfaceClass, "Null interfaceClass.");
        synchronized (lock) {
            // An unregistered class yields null from the map, and cast(null) returns null rather
            // than throwing.
            return interfaceClass.cast(services.get(interfaceClass));
        }
    }

    public static <T> void registerService(Class<T> interfaceClass, T service) {
        Holder.instance.putService(interfaceClass, service);
    }

    public static <T> T getService(Class<T> interfaceClass) {
        return Holder.instance.findService(interfaceClass);
    }

    private static class Holder {
        private static final ServiceLocator instance = new ServiceLocator();
    }

}
