/*
 * Connects in-process weather events to listeners in other processes over Binder. As the Stub it
 * lets remote clients register IQWeatherListener objects and request refreshes; as a
 * WeatherCallback it forwards each event to every registered listener. The hub subscribes itself
 * to WeatherManager while at least one listener is registered and unsubscribes when the last one
 * is removed. A listener whose process has died is dropped on the first delivery that throws
 * DeadObjectException.
 */
package launcher;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import com.qihoo.browpf.weather.IQWeatherListener;
import com.qihoo.browpf.weather.IQWeatherManager;
import com.qihoo.browpf.weather.QCityItem;
import com.qihoo.browpf.weather.QWeatherBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WeatherCallbackHub extends IQWeatherManager.Stub implements WeatherCallback {
    private final Context context;

    /**
     * Keyed by the listener's binder, so repeated registrations of one remote listener collapse
     * into one entry. The concurrent map lets delivery loops run while entries are removed.
     */
    private final Map<IBinder, IQWeatherListener> listeners =
            new ConcurrentHashMap<>();

    public WeatherCallbackHub(Context context) {
        this.context = context;
    }

    @Override
    public void onRefresh() {
        // Removing a dead listener while iterating is allowed on a ConcurrentHashMap without
        // ConcurrentModificationException. Other RemoteExceptions are only printed and the
        // listener is kept. The same pattern repeats in the three methods below.
        for (Map.Entry<IBinder, IQWeatherListener> l : listeners.entrySet()) {
            try {
                l.getValue().refreshWeather();
            } catch (DeadObjectException e) {
                removeListenerInternal(l.getValue());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onWeatherSuccess(QCityItem cityItem, QWeatherBean weatherBean) {
        for (Map.Entry<IBinder, IQWeatherListener> l : listeners.entrySet()) {
            try {
                l.getValue().onWeatherSuccess(cityItem, weatherBean);
            } catch (DeadObjectException e) {
                removeListenerInternal(l.getValue());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onWeatherFailed(QCityItem cityItem, QWeatherBean weatherBean) {
        for (Map.Entry<IBinder, IQWeatherListener> l : listeners.entrySet()) {
            try {
                l.getValue().onWeatherFailed(cityItem, weatherBean);
            } catch (DeadObjectException e) {
                removeListenerInternal(l.getValue());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationFailed() {
        for (Map.Entry<IBinder, IQWeatherListener> l : listeners.entrySet()) {
            try {
                l.getValue().onLocationFailed();
            } catch (DeadObjectException e) {
                removeListenerInternal(l.getValue());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private WeatherManager getRequester() {
        return WeatherManager.getInstance();
    }

    private boolean addListener(IQWeatherListener listener) {
        if (listener == null) {
            return false;
        }
        // The lock makes the check-then-put and the resulting subscription change one step with
        // respect to concurrent removals.
        synchronized (listeners) {
            IBinder key = listener.asBinder();
            if (listeners.get(key) == null) {
                listeners.put(key, listener);
                // Only a newly added listener changes the subscription; a duplicate returns false
                // and changes nothing.
                updateRequests();
                return true;
            }
            return false;
        }
    }

    private boolean removeListenerInternal(IQWeatherListener listener) {
        if (listener == null) {
            return false;
        }
        synchronized (listeners) {
            IBinder key = listener.asBinder();
            IQWeatherListener it = listeners.remove(key);
            if (it != null) {
                updateRequests();
                return true;
            }
            return false;
        }
    }

    /**
     * Runs after every successful add or remove, so the hub calls WeatherManager.addListener again
     * on each new listener while the map is non-empty.
     */
    private void updateRequests() {
        if (listeners.isEmpty()) {
            getRequester().removeListener(this);
        } else {
            getRequester().addListener(this, false);
        }
    }

    @Override
    public void setListener(IQWeatherListener l) throws RemoteException {
        addListener(l);
    }

    @Override
    public void request(String module) throws RemoteException {
        // The module argument is not used here or in requestCityWeather; this call refreshes the
        // current weather, and the next one refreshes a given city.
        getRequester().refreshWeather(context);
    }

    @Override
    public void requestCityWeather(QCityItem cityItem, String module) throws RemoteException {
        getRequester().refreshWeatherData(context, cityItem);
    }

    @Override
    public void removeListener(IQWeatherListener listener) throws RemoteException {
        removeListenerInternal(listener);
    }
}
