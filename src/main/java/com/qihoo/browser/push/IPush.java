/*
 * Defines a one-method Binder interface, doCommand(int, Bundle), with the usual AIDL-style Stub
 * and Proxy pair. The Proxy marshals the call into a Parcel and sends it through transact.
 * Stub.onTransact reads the same fields in the same order and calls the local implementation.
 * asInterface returns the local object when caller and service share a process, and wraps the
 * IBinder in a Proxy otherwise.
 */
package com.qihoo.browser.push;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPush extends IInterface {

    abstract class Stub extends Binder implements IPush {
        /**
         * The Proxy writes this string as the interface token and onTransact enforces it, so both
         * ends must use the same value.
         */
        private static final String DESCRIPTOR = "com.qihoo.browser.push.IPush";
        static final int TRANSACTION_doCommand = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPush asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns non-null only for an in-process object that attached
            // DESCRIPTOR, which lets same-process calls skip parceling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPush) {
                return (IPush) iin;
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
                // Answers the framework's descriptor query.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_doCommand: {
                    // Wire layout is the interface token, the command int, then a presence flag (0
                    // means a null Bundle), followed by the Bundle only when the flag is non-zero;
                    // the Proxy writes exactly this order.
                    data.enforceInterface(DESCRIPTOR);
                    final int command = data.readInt();
                    final Bundle args;
                    if (0 != data.readInt()) {
                        args = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        args = null;
                    }
                    this.doCommand(command, args);
                    // Marks success so that the Proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
            }
            // Any code this Stub does not know goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPush {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void doCommand(int command, Bundle args) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(command);
                    if (args != null) {
                        _data.writeInt(1);
                        args.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags of 0 make this a blocking call that waits for the reply; readException
                    // then rethrows any exception the Stub reported.
                    this.remote.transact(TRANSACTION_doCommand, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

    }

    void doCommand(int command, Bundle args) throws RemoteException;
}
