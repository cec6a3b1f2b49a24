/*
 * Defines the binder contract with the auth-guider service and implements both of its ends. A
 * caller wraps the IBinder from a service connection with Stub.asInterface and calls methods on
 * the result. Across processes, Proxy writes the interface token and arguments into a Parcel,
 * sends them under a transaction code, and reads back either an exception or the result. On the
 * service side, a Stub subclass implements the methods, and onTransact checks the token, reads the
 * arguments in the same order, calls the method and writes the reply. Both ends must agree on
 * DESCRIPTOR, on each code, and on the order and type of every field.
 */
package com.qihoo.browser.plugin.authguider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IAuthGuiderInterface extends IInterface {
    /**
     * Through Proxy, each method is one synchronous round trip and throws RemoteException if the
     * binder call fails.
     */
    int queryAuthStatus(int authCode) throws RemoteException;
    int queryAuthGuideCount(int authCode) throws RemoteException;
    List queryLastGuideTimePair(int authCode) throws RemoteException;
    /**
     * mute travels as an int: 1 for true, 0 for false.
     */
    void setAuthStatus(int authCode, boolean mute) throws RemoteException;
    boolean isRomAdapted() throws RemoteException;
    boolean startAuthGuide(int authCode) throws RemoteException;
    void requestAuthByEvent(int eventCode) throws RemoteException;
    void requestAuthByAuthCode(int authCode,String extra) throws RemoteException;
    int querySpecialAuthStatus(int authCode, String name) throws RemoteException;

    /**
     * Abstract base for the service side: a subclass supplies the interface methods, and Binder
     * routes each incoming call to onTransact.
     */
    abstract class Stub extends Binder implements IAuthGuiderInterface {
        /**
         * Written first in every Proxy request and checked by enforceInterface in onTransact, so a
         * call built for another interface is rejected; it is also the answer to
         * INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.qihoo.browser.plugin.authguider.IAuthGuiderInterface";
        /**
         * Codes 1 to 8 are named here. querySpecialAuthStatus uses the literal 9 in both
         * onTransact and Proxy.
         */
        static final int TRANSACTION_queryAuthStatus = 1;
        static final int TRANSACTION_queryAuthGuideCount = 2;
        static final int TRANSACTION_queryLastGuideTimePair = 3;
        static final int TRANSACTION_setAuthStatus = 4;
        static final int TRANSACTION_isRomAdapted = 5;
        static final int TRANSACTION_startAuthGuide = 6;
        static final int TRANSACTION_requestAuthByEvent = 7;
        static final int TRANSACTION_requestAuthByAuthCode = 8;

        /**
         * Null in, null out. In the same process it returns the local implementation directly.
         * Otherwise it wraps the binder in a Proxy that marshals each call.
         */
        public static IAuthGuiderInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            // The instanceof check sends an object registered under DESCRIPTOR but of another type
            // to Proxy as well.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return ((queryLocalInterface == null) || !(queryLocalInterface instanceof IAuthGuiderInterface))
                    ? new Proxy(iBinder)
                    : (IAuthGuiderInterface) queryLocalInterface;
        }

        /**
         * Dispatches one incoming call by code and returns true once it has written a reply. Each
         * case reads arguments in the order Proxy wrote them and writes the no-exception marker
         * before the result, which lets Proxy's readException pass and move on to the value.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // i3 stays 0 and serves as the false value when a boolean result is written as an int.
            int i3 = 0;
            int result;
            boolean z;
            switch (code) {
                case TRANSACTION_queryAuthStatus:
                    // enforceInterface throws SecurityException when the token at the front of
                    // data is not DESCRIPTOR, so the method is never reached for a mismatched
                    // caller.
                    data.enforceInterface(DESCRIPTOR);
                    result = queryAuthStatus(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_queryAuthGuideCount:
                    data.enforceInterface(DESCRIPTOR);
                    result = queryAuthGuideCount(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_queryLastGuideTimePair:
                    data.enforceInterface(DESCRIPTOR);
                    List queryLastGuideTimePair = queryLastGuideTimePair(data.readInt());
                    reply.writeNoException();
                    // writeList stores each element's type with it, which the Proxy side relies on
                    // when it reads the list back with readArrayList.
                    reply.writeList(queryLastGuideTimePair);
                    return true;
                case TRANSACTION_setAuthStatus:
                    data.enforceInterface(DESCRIPTOR);
                    int readInt = data.readInt();
                    // Any non-zero int reads as true; Proxy writes 1 for true, so setAuthStatus(7,
                    // true) arrives here as code 7 with mute true.
                    z = data.readInt() != 0;
                    setAuthStatus(readInt, z);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isRomAdapted:
                    data.enforceInterface(DESCRIPTOR);
                    z = isRomAdapted();
                    reply.writeNoException();
                    // Booleans go out as ints: a true result writes 1, false writes 0.
                    result = i3;
                    if (z) {
                        result =  1;
                    }
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_startAuthGuide:
                    data.enforceInterface(DESCRIPTOR);
                    z = startAuthGuide(data.readInt());
                    reply.writeNoException();
                    result = i3;
                    if (z) {
                        result =  1;
                    }
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_requestAuthByEvent:
                    data.enforceInterface(DESCRIPTOR);
                    requestAuthByEvent(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_requestAuthByAuthCode:
                    data.enforceInterface(DESCRIPTOR);
                    // The int must be read before the string because Proxy wrote them in that
                    // order; a null extra written by Proxy comes back as null.
                    requestAuthByAuthCode(data.readInt(),data.readString());
                    reply.writeNoException();
                    return true;
                // Reads an int and then a string and answers with one int, in the same order
                // Proxy.querySpecialAuthStatus writes and reads them.
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    result = querySpecialAuthStatus(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                // Binder's descriptor query carries no interface token, so it is answered with
                // DESCRIPTOR without calling enforceInterface.
                case INTERFACE_TRANSACTION /* 1598968902 */:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Binder.onTransact handles the remaining framework codes and returns false
                    // for any code it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }
        /**
         * Client side used when the binder belongs to another process: each method turns its
         * arguments into a Parcel, calls transact and decodes the reply.
         */
        private static class Proxy implements IAuthGuiderInterface {
            /**
             * Every call is sent through this binder, and asBinder hands back the same object.
             */
            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            public IBinder asBinder() {
                return remote;
            }

            public int queryAuthStatus(int authCode) throws RemoteException {
                // Both parcels come from Parcel's pool and are recycled in finally, so they go
                // back to the pool even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(authCode);
                    // Flags 0 makes this a two-way call: transact waits until onTransact on the
                    // other side has filled reply.
                    remote.transact(TRANSACTION_queryAuthStatus, data, reply, 0);
                    // readException rethrows an exception the service wrote into reply in place of
                    // the no-exception marker; after that marker, the int result follows.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int queryAuthGuideCount(int authCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(authCode);
                    remote.transact(TRANSACTION_queryAuthGuideCount, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List queryLastGuideTimePair(int authCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(authCode);
                    remote.transact(TRANSACTION_queryLastGuideTimePair, data, reply, 0);
                    reply.readException();
                    // The elements were written with writeList, and Proxy's class loader is used
                    // to rebuild any element that needs one.
                    return reply.readArrayList(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setAuthStatus(int authCode, boolean mute) throws RemoteException {
                // i is the wire form of mute: it stays 0 unless mute is true.
                int i = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(authCode);
                    if (mute) {
                        i = 1;
                    }
                    data.writeInt(i);
                    remote.transact(TRANSACTION_setAuthStatus, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isRomAdapted() throws RemoteException {
                boolean z = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isRomAdapted, data, reply, 0);
                    reply.readException();
                    // Any non-zero int means true, matching the 1 that onTransact writes for a
                    // true result.
                    if (reply.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean startAuthGuide(int authCode) throws RemoteException {
                boolean z = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(authCode);
                    remote.transact(TRANSACTION_startAuthGuide, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void requestAuthByEvent(int eventCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(eventCode);
                    remote.transact(TRANSACTION_requestAuthByEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestAuthByAuthCode(int authCode,String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(authCode);
                    // Written after authCode; onTransact reads in that same order, so swapping
                    // these two writes would garble both values.
                    data.writeString(extra);
                    remote.transact(TRANSACTION_requestAuthByAuthCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int querySpecialAuthStatus(int authCode, String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(authCode);
                    data.writeString(name);
                    // The name string follows authCode, and the reply holds one int after the
                    // exception marker.
                    remote.transact(9, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
