/*
 * Declares a service interface for registering and removing location listeners or PendingIntents
 * and for fetching the last known location, along with the binder stub that receives these calls.
 * The stub attaches itself under its descriptor, so an in-process lookup reaches the
 * implementation directly, while remote calls arrive through onTransact. onTransact unpacks the
 * arguments in a fixed order, invokes the abstract method and writes a reply. Listeners arrive as
 * binders and are wrapped through QLocationListener's asInterface, tying this interface to the
 * listener's binder protocol.
 */
package com.qihoo.browpf.location;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface QLocationManager extends IInterface {
    abstract class QLocationManagerStub extends Binder implements QLocationManager {

        public QLocationManagerStub() {
            // Attaching under DESCRIPTOR makes queryLocalInterface on this binder return the stub
            // itself, so same-process lookups skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        private static final String DESCRIPTOR = "com.qihoo.browpf.location.IQLocationManager";

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            switch (code) {
                // Expected argument order: presence flag and request, listener binder, presence
                // flag and PendingIntent, then the profile string; a sender must write them in
                // exactly this order.
                case TRANSACTION_requestLocationUpdates: {
                    data.enforceInterface(DESCRIPTOR);
                    com.qihoo.browpf.location.QLocationRequest qLocationRequest;
                    if ((0 != data.readInt())) {
                        qLocationRequest = com.qihoo.browpf.location.QLocationRequest.CREATOR.createFromParcel(data);
                    } else {
                        qLocationRequest = null;
                    }
                    // A null strong binder gives a null listener, so an implementation may receive
                    // a request with only a PendingIntent, only a listener, or neither.
                    com.qihoo.browpf.location.QLocationListener listener = com.qihoo.browpf.location.QLocationListener.QLocationListenerStub.asInterface(data.readStrongBinder());
                    PendingIntent qPendingIntent;
                    if ((0 != data.readInt())) {
                        qPendingIntent = PendingIntent.CREATOR.createFromParcel(data);
                    } else {
                        qPendingIntent = null;
                    }
                    String profile = data.readString();
                    this.requestLocationUpdates(qLocationRequest, listener, qPendingIntent, profile);
                    // Written only after the call returns, so the caller's readException reports
                    // success once the registration has finished.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeLocationUpdates: {
                    data.enforceInterface(DESCRIPTOR);
                    com.qihoo.browpf.location.QLocationListener listener;
                    listener = com.qihoo.browpf.location.QLocationListener.QLocationListenerStub.asInterface(data.readStrongBinder());
                    PendingIntent qPendingIntent;
                    if ((0 != data.readInt())) {
                        qPendingIntent = PendingIntent.CREATOR.createFromParcel(data);
                    } else {
                        qPendingIntent = null;
                    }

                    String profile = data.readString();
                    this.removeLocationUpdates(listener, qPendingIntent, profile);
                    reply.writeNoException();
                    return true;
                }
                // Unlike removeLocationUpdates, this reads only the listener binder, with no
                // PendingIntent or profile.
                case TRANSACTION_removeLocationListener: {
                    data.enforceInterface(DESCRIPTOR);
                    com.qihoo.browpf.location.QLocationListener listener;
                    listener = com.qihoo.browpf.location.QLocationListener.QLocationListenerStub.asInterface(data.readStrongBinder());
                    this.removeLocationListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getLastLocation: {
                    data.enforceInterface(DESCRIPTOR);
                    String type;
                    type = data.readString();
                    QLocation qLocation;
                    qLocation = this.getLastLocation(type);
                    reply.writeNoException();
                    // The status header comes first, then a presence flag: a null result is sent
                    // as 0 with nothing after it, so the caller must check the flag before reading
                    // a QLocation.
                    if ((null != qLocation)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the location as a return value.
                        qLocation.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

            }

            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes are numbered in a different order from the switch; callers must use these
         * constants, not the position of a case.
         */
        static final int TRANSACTION_getLastLocation           = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_requestLocationUpdates    = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_removeLocationUpdates    = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_removeLocationListener    = (FIRST_CALL_TRANSACTION + 3);
    }

    void requestLocationUpdates(com.qihoo.browpf.location.QLocationRequest request, com.qihoo.browpf.location.QLocationListener listener, PendingIntent intent, String profile);

    void removeLocationUpdates(com.qihoo.browpf.location.QLocationListener listener, PendingIntent intent, String profile);

    void removeLocationListener(com.qihoo.browpf.location.QLocationListener listener);

    QLocation getLastLocation(String type);
}
