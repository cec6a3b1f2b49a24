/*
 * A Binder stub-and-proxy pair for a single call, getIntent. The serving side subclasses Stub and
 * implements getIntent. asInterface gives a caller that same object when it lives in the caller's
 * process, or otherwise a Proxy that marshals the call through transact. Both sides must agree on
 * DESCRIPTOR, the transaction code and the reply layout: the no-exception marker, a 0/1 presence
 * flag, then the Intent.
 */
package com.qihoo.browser.plugin.wallet.i;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder contract with the wallet plugin: it asks the host for the sign-in intent.
 */
public interface IWalletInterface extends IInterface {
    Intent getIntent() throws RemoteException;

    abstract class Stub extends Binder implements IWalletInterface {
        private static final String DESCRIPTOR = "com.qihoo.browser.plugin.wallet.i.IWalletInterface";
        static final int TRANSACTION_getIntent = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWalletInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface finds the object attached in the Stub constructor only within
            // the same process, so local calls skip parceling altogether.
            return local instanceof IWalletInterface ? (IWalletInterface) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_getIntent) {
                // Throws SecurityException when the token the caller wrote differs from
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                Intent result = getIntent();
                reply.writeNoException();
                // The flag lets a null Intent cross as 0 rather than calling writeToParcel on
                // null.
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IWalletInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Intent getIntent() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getIntent, data, reply, 0);
                    // Rethrows an exception reported by the remote getIntent before any reply data
                    // is read.
                    reply.readException();
                    return reply.readInt() != 0 ? Intent.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both parcels return to the pool even when transact or reading throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
