/*
 * Defines a callback interface for location results, status changes and named events, together
 * with the binder code that carries these calls between processes. A caller holding an IBinder
 * goes through asInterface, which yields either a local implementation or a proxy. The proxy
 * writes the interface token and arguments into a Parcel and sends a one-way transaction;
 * onTransact on the receiving stub checks the token, reads the arguments back in the same order
 * and calls the matching method. Proxy and stub share DESCRIPTOR and the three transaction codes,
 * so both sides must change together.
 */
package com.qihoo.browpf.location;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface QLocationListener extends IInterface {
    void onLocationReceived(QLocation location) throws RemoteException;

    void onStatusChanged(int iStatus, String provider) throws RemoteException;

    void onEvent(String event, int iEvent, Bundle bundle) throws RemoteException;

    /**
     * Receiving side: subclasses implement the three callbacks, and onTransact dispatches incoming
     * transactions to them.
     */
    abstract class QLocationListenerStub extends Binder implements QLocationListener {
        private static final String DESCRIPTOR = "com.qihoo.browpf.location.IQLocationListener";

        /**
         * Cast an IBinder object into an com.qihoo.browpf.location.IQLocationListener
         * interface, generating a proxy if needed.
         */
        public static QLocationListener asInterface(IBinder obj) {
            // A null binder, such as one read from a parcel that carried no listener, maps to a
            // null listener rather than an exception.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns an object only when one is attached under this
            // descriptor in the current process; then calls go straight to it without marshalling.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (((iInterface!= null) && (iInterface instanceof QLocationListener))) {
                return (com.qihoo.browpf.location.QLocationListener) iInterface;
            }
            return new QLocationListener.QLocationListenerStub.QLocationListenerProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query, answered before any
                // method code is checked.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
           switch(code) {
                case TRANSACTION_onLocationReceived:
                    // Rejects a parcel whose interface token does not match DESCRIPTOR, which is
                    // what the proxy writes first.
                    data.enforceInterface(DESCRIPTOR);
                    com.qihoo.browpf.location.QLocation qLocation;
                    // A leading int marks presence: 0 means the sender passed null, anything else
                    // means a QLocation follows.
                    if ((0!=data.readInt())) {
                        qLocation = com.qihoo.browpf.location.QLocation.CREATOR.createFromParcel(data);
                    } else {
                        qLocation = null;
                    }
                    this.onLocationReceived(qLocation);
                    // Nothing is written to reply because the proxy sends these calls one-way and
                    // passes no reply parcel.
                    return true;
                case TRANSACTION_onStatusChanged:
                    data.enforceInterface(DESCRIPTOR);
                    int iStatus;
                    iStatus = data.readInt();
                    String provider;
                    provider = data.readString();
                    this.onStatusChanged(iStatus, provider);
                    return true;
                case TRANSACTION_onEvent:
                    data.enforceInterface(DESCRIPTOR);
                    String event;
                    event = data.readString();
                    int iEvent;
                    iEvent = data.readInt();
                    Bundle bundle;
                    // Same presence flag as for the location, here in front of the Bundle.
                    if ((0!=data.readInt())) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        bundle = null;
                    }
                    this.onEvent(event, iEvent, bundle);
                    return true;
           }
           // Codes other than the three callbacks go to Binder's default handling.
           return super.onTransact(code, data, reply, flags);
        }

        /**
         * The proxy sends and the stub matches these same constants, so renumbering them changes
         * both sides at once; a peer built with other numbers would reach the wrong method.
         */
        static final int TRANSACTION_onLocationReceived = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onStatusChanged     = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onEvent              = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Client side used when the listener is reached through a binder that is not local; it
         * holds only the remote binder and no other state.
         */
        private static class QLocationListenerProxy implements com.qihoo.browpf.location.QLocationListener{
            private IBinder remote;

            QLocationListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public void onLocationReceived(com.qihoo.browpf.location.QLocation qLocation) throws RemoteException {
                // Obtained from the pool and recycled in finally, so the parcel is returned even
                // if transact throws.
                Parcel targetData = Parcel.obtain();
                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);
                    if ((null != qLocation)) {
                        targetData.writeInt(1);
                        qLocation.writeToParcel(targetData, 0);
                    } else {
                        targetData.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting and produces no reply, so none is
                    // passed. Exceptions in the receiver never reach this caller, but a dead
                    // binder can still raise RemoteException here.
                    remote.transact(TRANSACTION_onLocationReceived, targetData, null, IBinder.FLAG_ONEWAY);
                } finally {
                    targetData.recycle();
                }
            }

            /**
             * Same one-way pattern as onLocationReceived; the int is written before the string,
             * matching the stub's read order.
             */
            public void onStatusChanged(int iStatus, String provider) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);
                    targetData.writeInt(iStatus);
                    targetData.writeString(provider);
                    remote.transact(TRANSACTION_onStatusChanged, targetData, null, IBinder.FLAG_ONEWAY);
                } finally {
                    targetData.recycle();
                }
            }

            public void onEvent(String event, int iEvent, Bundle bundle) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);
                    targetData.writeString(event);
                    targetData.writeInt(iEvent);
                    // Presence flag mirrors the one the stub reads before calling Bundle.CREATOR.
                    if ((null != bundle)) {
                        targetData.writeInt(1);
                        bundle.writeToParcel(targetData, 0);
                    } else {
                        targetData.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onEvent, targetData, null, IBinder.FLAG_ONEWAY);
                } finally {
                    targetData.recycle();
                }
            }
        }
    }
}
