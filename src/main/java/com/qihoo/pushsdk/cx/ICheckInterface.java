/*
 * Defines a Binder IPC contract with two blocking calls, check() and start(checkName,
 * remoteServiceName), along with its marshalling code. A service subclasses Stub and implements
 * both methods. A client passes the IBinder it receives to asInterface, which returns the Stub
 * object itself when the service lives in the same process and a Proxy otherwise. The Proxy writes
 * the interface token and the arguments into a Parcel and calls transact with a TRANSACTION_ code.
 * On the service side, onTransact checks the token, reads the arguments in the same order, runs
 * the method and writes the no-exception marker that the Proxy reads back.
 */
package com.qihoo.pushsdk.cx;

public interface ICheckInterface extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.qihoo.pushsdk.cx.ICheckInterface {

        /**
         * This descriptor is both the key used for local lookup and the token every call must
         * carry, so changing it on only one side makes enforceInterface reject every call.
         */
        private static final java.lang.String DESCRIPTOR = "com.qihoo.pushsdk.cx.ICheckInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when the caller shares its process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.qihoo.pushsdk.cx.ICheckInterface interface,
         * generating a proxy if needed.
         */
        public static com.qihoo.pushsdk.cx.ICheckInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Returns non-null only for a Binder in this process that attached this descriptor; a
            // remote binder yields null and gets wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.qihoo.pushsdk.cx.ICheckInterface))) {
                return ((com.qihoo.pushsdk.cx.ICheckInterface) iin);
            }
            return new com.qihoo.pushsdk.cx.ICheckInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query, so callers can learn which interface
                // this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_check: {
                    data.enforceInterface(DESCRIPTOR);
                    this.check();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // The strings are read in exactly the order Proxy.start writes them, checkName
                    // then remoteServiceName; swapping the order on one side silently exchanges
                    // the two values.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.start(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.qihoo.pushsdk.cx.ICheckInterface {
            /**
             * The remote binder that every call goes through; asBinder returns it so the proxy can
             * be passed on or compared.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void check() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this a blocking call that waits for the service to fill the
                    // reply parcel.
                    mRemote.transact(Stub.TRANSACTION_check, _data, _reply, 0);
                    // Rethrows in this process any exception the service reported in place of
                    // writeNoException.
                    _reply.readException();
                } finally {
                    // Both parcels come from the pool via obtain, so they are recycled in finally
                    // even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void start(java.lang.String checkName, java.lang.String remoteServiceName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(checkName);
                    _data.writeString(remoteServiceName);
                    mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Both sides must agree on these offsets from FIRST_CALL_TRANSACTION; changing one breaks
         * calls from a peer that still uses the other value.
         */
        static final int TRANSACTION_check = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_start = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public void check() throws android.os.RemoteException;

    public void start(java.lang.String checkName, java.lang.String remoteServiceName) throws android.os.RemoteException;
}
