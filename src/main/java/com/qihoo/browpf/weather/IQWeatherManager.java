/*
 * The Stub decodes incoming calls, invokes its own abstract methods and writes an empty
 * no-exception reply for each, because every call here is two-way. Listeners arrive as binders and
 * are converted through IQWeatherListener.Stub.asInterface, so a listener in the same process is
 * the object itself and a remote one is a Proxy.
 */
package com.qihoo.browpf.weather;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the weather service that the host registers as "local_weather_manager".
 */
public interface IQWeatherManager extends IInterface {
    void setListener(IQWeatherListener listener) throws RemoteException;

    void request(String module) throws RemoteException;

    void requestCityWeather(QCityItem cityItem, String module) throws RemoteException;

    void removeListener(IQWeatherListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IQWeatherManager {
        private static final String DESCRIPTOR = "com.qihoo.browpf.weather.IQWeatherManager";

        static final int TRANSACTION_setListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_request = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_requestCityWeather = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_removeListener = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setListener:
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder can return null, which asInterface passes on as a null
                    // listener.
                    this.setListener(IQWeatherListener.Stub.asInterface(data.readStrongBinder()));
                    // An empty reply tells a two-way caller that the call succeeded when it reads
                    // the reply back.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_request:
                    data.enforceInterface(DESCRIPTOR);
                    this.request(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_requestCityWeather: {
                    data.enforceInterface(DESCRIPTOR);
                    // Layout: a presence int, the city when that int is nonzero, then the module
                    // string. Callers must write them in this order.
                    QCityItem cityItem = (0 != data.readInt()) ? QCityItem.CREATOR.createFromParcel(data) : null;
                    this.requestCityWeather(cityItem, data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeListener:
                    data.enforceInterface(DESCRIPTOR);
                    // A remote listener decodes to a fresh Proxy, not the object handed to
                    // setListener earlier. Implementations must therefore match listeners by
                    // asBinder(), not by object identity.
                    this.removeListener(IQWeatherListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
