/*
 * Binder plumbing for the weather callbacks. A remote caller uses Proxy, which flattens each call
 * into a Parcel and sends it one-way. On the receiving side, Stub.onTransact reads the Parcel back
 * and calls the matching method on itself. Both sides must agree on the descriptor, the
 * transaction codes and the argument layout: a presence int followed by the parcelable, first for
 * the city and then for the weather. In-process callers get the Stub itself from asInterface and
 * skip parceling entirely.
 */
package com.qihoo.browpf.weather;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback interface of the weather service; all calls are one-way.
 */
public interface IQWeatherListener extends IInterface {
    void refreshWeather() throws RemoteException;

    void onWeatherSuccess(QCityItem cityItem, QWeatherBean weatherBean) throws RemoteException;

    void onWeatherFailed(QCityItem cityItem, QWeatherBean weatherBean) throws RemoteException;

    void onLocationFailed() throws RemoteException;

    abstract class Stub extends Binder implements IQWeatherListener {
        private static final String DESCRIPTOR = "com.qihoo.browpf.weather.IQWeatherListener";

        /**
         * Codes are fixed offsets from FIRST_CALL_TRANSACTION. Reordering them on only one side
         * makes the other side call the wrong method.
         */
        static final int TRANSACTION_refreshWeather = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onWeatherSuccess = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onWeatherFailed = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onLocationFailed = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IQWeatherListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when obj is a local Stub. A remote binder gets a new Proxy on each
            // call, so two proxies for the same binder are different objects.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IQWeatherListener) {
                return (IQWeatherListener) iInterface;
            }
            return new Proxy(obj);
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
                case TRANSACTION_refreshWeather:
                    data.enforceInterface(DESCRIPTOR);
                    // Nothing is written to reply because every call arrives one-way.
                    this.refreshWeather();
                    return true;
                case TRANSACTION_onWeatherSuccess:
                // Both codes share one argument layout, so they are decoded together and split by
                // code only at the call.
                case TRANSACTION_onWeatherFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the order Proxy.send writes them: a flag then the city, a flag then
                    // the weather. A 0 flag yields null and consumes nothing further.
                    QCityItem cityItem = (0 != data.readInt()) ? QCityItem.CREATOR.createFromParcel(data) : null;
                    QWeatherBean weatherBean = (0 != data.readInt()) ? QWeatherBean.CREATOR.createFromParcel(data) : null;
                    if (code == TRANSACTION_onWeatherSuccess) {
                        this.onWeatherSuccess(cityItem, weatherBean);
                    } else {
                        this.onWeatherFailed(cityItem, weatherBean);
                    }
                    return true;
                }
                case TRANSACTION_onLocationFailed:
                    data.enforceInterface(DESCRIPTOR);
                    this.onLocationFailed();
                    return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IQWeatherListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void refreshWeather() throws RemoteException {
                send(TRANSACTION_refreshWeather, null, null, false);
            }

            @Override
            public void onWeatherSuccess(QCityItem cityItem, QWeatherBean weatherBean) throws RemoteException {
                send(TRANSACTION_onWeatherSuccess, cityItem, weatherBean, true);
            }

            @Override
            public void onWeatherFailed(QCityItem cityItem, QWeatherBean weatherBean) throws RemoteException {
                send(TRANSACTION_onWeatherFailed, cityItem, weatherBean, true);
            }

            @Override
            public void onLocationFailed() throws RemoteException {
                send(TRANSACTION_onLocationFailed, null, null, false);
            }

            /**
             * With withData false only the interface token is sent, matching onTransact, which
             * reads nothing more for those codes.
             */
            private void send(int code, QCityItem cityItem, QWeatherBean weatherBean, boolean withData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (withData) {
                        if (cityItem != null) {
                            data.writeInt(1);
                            cityItem.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                        if (weatherBean != null) {
                            data.writeInt(1);
                            weatherBean.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                    }
                    // FLAG_ONEWAY passes no reply Parcel, so exceptions thrown by the receiver
                    // never come back to the caller.
                    remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally, so the pooled Parcel is returned even when transact
                    // throws.
                    data.recycle();
                }
            }
        }
    }
}
