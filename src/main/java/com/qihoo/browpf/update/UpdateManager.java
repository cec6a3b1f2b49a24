/*
 * Declares the update service, with checkUpdate and startUpdate, plus a Binder stub that receives
 * those calls. A service subclasses UpdateManagerStub, and the constructor attaches it under
 * DESCRIPTOR so same-process callers get the object itself. onTransact unpacks each call and turns
 * the caller's binder back into an UpdateListener, through which results are reported.
 */
package com.qihoo.browpf.update;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 版本更新Manager
 */
public interface UpdateManager extends IInterface {

    void checkUpdate(UpdateListener listener, String path);

    void startUpdate(boolean isForce, String url, UpdateListener listener, String path);


    abstract class UpdateManagerStub extends Binder implements UpdateManager {
        private static final String DESCRIPTOR = "com.qihoo.browpf.update.IQUpdateManager";

        /**
         * Attaching makes queryLocalInterface on this binder return the stub itself, so local
         * callers skip parceling.
         */
        public UpdateManagerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_checkUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    com.qihoo.browpf.update.UpdateListener listener;
                    // A null binder in the parcel yields a null listener. A remote binder is
                    // wrapped in a proxy, so every callback on it becomes an outgoing transaction.
                    listener = com.qihoo.browpf.update.UpdateListener.UpdateListenerStub.asInterface(data.readStrongBinder());
                    java.lang.String path;
                    path = data.readString();
                    this.checkUpdate(listener, path);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    // The arguments are read as: force flag as an int, url, listener binder, path.
                    // A caller must write them in that order.
                    boolean isForce = (0 != data.readInt());
                    java.lang.String url = data.readString();
                    com.qihoo.browpf.update.UpdateListener listener;
                    listener = com.qihoo.browpf.update.UpdateListener.UpdateListenerStub.asInterface(data.readStrongBinder());
                    java.lang.String path;
                    path = data.readString();
                    this.startUpdate(isForce, url, listener, path);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION, so checkUpdate takes the first user code and
         * startUpdate the next one.
         */
        static final int TRANSACTION_checkUpdate = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_startUpdate = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }
}
