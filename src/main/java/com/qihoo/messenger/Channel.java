/*
 * Defines a one-method Binder interface that sends a Request across processes and returns a
 * Response. ChannelStub is the receiving side: onTransact unmarshals the request and calls the
 * subclass's call. asInterface hands callers either the local stub itself or a ChannelProxy that
 * marshals the request and unmarshals the reply. Both sides share one layout: interface token, a 1
 * or 0 presence flag, then the parcelable body.
 */
package com.qihoo.messenger;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.qihoo.messenger.internal.call.Request;
import com.qihoo.messenger.internal.call.Response;

public interface Channel extends IInterface {
  Response call(Request call) throws RemoteException;

  static abstract class ChannelStub extends Binder implements Channel {
    public ChannelStub() {
      // Registers the descriptor so that queryLocalInterface in the same process returns this
      // stub.
      attachInterface(this, "com.qihoo.messenger.Channel");
    }

    public static Channel asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }

      // A non-null result means the binder lives in this process, so calls skip parceling
      // entirely.
      IInterface iIf = obj.queryLocalInterface("com.qihoo.messenger.Channel");
      if (iIf != null && iIf instanceof Channel) {
        return ((Channel) iIf);
      }

      return new ChannelProxy(obj);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString("com.qihoo.messenger.Channel");
          return true;
        }
        case IBinder.FIRST_CALL_TRANSACTION: {
          data.enforceInterface("com.qihoo.messenger.Channel");
          // A 0 flag means the caller sent a null Request, which reaches call as null.
          Response _result = this.call((data.readInt() != 0) ? (Request.CREATOR.createFromParcel(data)) : null);
          // Must precede the payload, because the proxy's readException consumes this header
          // before it reads the flag.
          reply.writeNoException();
          if (_result != null) {
            reply.writeInt(1);
            _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;
        }
      }

      return super.onTransact(code, data, reply, flags);
    }

    private static class ChannelProxy implements Channel {
      private IBinder mRemote;

      ChannelProxy(IBinder remote) {
        mRemote = remote;
      }
      
      @Override
      public Response call(Request call) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        Response _result;
        
        try {
          _data.writeInterfaceToken("com.qihoo.messenger.Channel");
          if (call != null) {
            _data.writeInt(1);
            call.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          // transact returns false when the remote did not handle the code. Only then, and only if
          // defaultImpl is set, does the call run locally on it. The finally block still recycles
          // both parcels on that return.
          if (!mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0) && null != getDefault()) {
            return getDefault().call(call);
          }
          // Rethrows any exception the stub wrote into the reply before the flag is read.
          _reply.readException();
          if (_reply.readInt() != 0) {
            _result = Response.CREATOR.createFromParcel(_reply);
          } else {
            _result = null;
          }
        } finally {
          _reply.recycle();
          _data.recycle();
        }

        return _result;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      public static Channel defaultImpl;
    }

    public static Channel getDefault() {
      return ChannelProxy.defaultImpl;
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
