/*
 * Declares the update progress callback and hand-writes its Binder plumbing so the callback can
 * cross processes. The receiving side turns a binder back into an UpdateListener with
 * UpdateListenerStub.asInterface. It gets the local object when one is attached in the same
 * process, and an UpdateListenerProxy otherwise. Each proxy method writes the interface token and
 * its arguments into a parcel, then transacts with a fixed code. onTransact on the stub checks the
 * token, reads the arguments in the same order and calls the matching method. The codes 1 to 4 and
 * the argument order must stay in step on both sides.
 */
package com.qihoo.browpf.update;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 更新回调
 */
public interface UpdateListener extends IInterface {
    void onError(int code, String msg) throws RemoteException;

    void onUpdateFound(BrowserUpdateInfo updateInfo) throws RemoteException;

    void onComplete(boolean success) throws RemoteException;

    void onProgress(long length, long size) throws RemoteException;

    abstract class UpdateListenerStub extends Binder implements UpdateListener {
        /**
         * The proxy writes this token and onTransact enforces it. If the two sides disagree,
         * enforceInterface throws SecurityException and the call fails.
         */
        private static final String DESCRIPTOR = "com.qihoo.browpf.update.IQUpdateListener";

        /**
         * A null binder gives null. queryLocalInterface returns an object only when one was
         * attached to this binder under DESCRIPTOR in this process; in that case calls go straight
         * to it without parceling.
         */
        public static UpdateListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof UpdateListener))) {
                return ((UpdateListener) iin);
            }
            return new UpdateListenerProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = (data.readInt());
                    java.lang.String msg = data.readString();
                    this.onError(errorCode, msg);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    com.qihoo.browpf.update.BrowserUpdateInfo updateInfo;
                    // A leading int of 0 means the sender passed null, so no fields follow.
                    // Otherwise the fields are read in BrowserUpdateInfo's parcel order.
                    if ((0 != data.readInt())) {
                        updateInfo = com.qihoo.browpf.update.BrowserUpdateInfo.CREATOR.createFromParcel(data);
                    } else {
                        updateInfo = null;
                    }
                    this.onUpdateFound(updateInfo);
                    reply.writeNoException();
                    return true;
                }
                // Code 3 means progress and code 4 means completion, regardless of the order the
                // methods are declared in the interface.
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    long length = (data.readLong());
                    long size = (data.readLong());
                    this.onProgress(length, size);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean success = (0 != data.readInt());
                    this.onComplete(success);
                    reply.writeNoException();
                    return true;
                }
            }
            // Other codes fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class UpdateListenerProxy implements UpdateListener {
            private IBinder remote;

            UpdateListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onError(int code, String msg) throws RemoteException {
                // Both parcels come from a pool. They are returned in finally, even when transact
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt((code));
                    _data.writeString(msg);

                    remote.transact(1, _data, _reply, 0);
                    // Rethrows here any exception the remote side reported in the reply.
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onUpdateFound(BrowserUpdateInfo updateInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the same 1/0 presence marker that case 2 of onTransact reads before
                    // the object fields.
                    if ((updateInfo != null)) {
                        _data.writeInt(1);
                        updateInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProgress(long length, long size) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // length is written before size, the order case 3 reads them back.
                    _data.writeLong(length);
                    _data.writeLong(size);

                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onComplete(boolean success) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt((success ? 1 : 0));
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
