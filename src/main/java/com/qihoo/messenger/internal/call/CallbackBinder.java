/*
 * A server-side stub for one callback object: each incoming call goes to handler.dispatch together
 * with that object. isCallbackBinder recognises such binders either as local instances or, for
 * binders from another process, by asking for their interface descriptor.
 */
package com.qihoo.messenger.internal.call;

import android.os.IBinder;
import android.os.RemoteException;

import com.qihoo.messenger.Channel;
import com.qihoo.messenger.MessengerHandler;

/**
 * A channel for one callback object: calls that come back through it go to the target.
 */
public class CallbackBinder extends Channel.ChannelStub {
  /**
   * Compared with what a remote binder reports, so it must equal the descriptor that Channel
   * binders carry.
   */
  private static final String DESCRIPTOR = "com.qihoo.messenger.Channel";

  private final MessengerHandler handler;

  private final Object target;

  public CallbackBinder(MessengerHandler handler, Object target) {
    this.handler = handler;
    this.target = target;
  }

  @Override
  public Response call(Request call) {
    return handler.dispatch(target, call);
  }

  /** True for a channel binder, local or from another process. */
  public static boolean isCallbackBinder(Object value) {
    if (value instanceof CallbackBinder) {
      return true;
    }
    if (!(value instanceof IBinder)) {
      return false;
    }
    try {
      // For a binder in another process this is a remote transaction. If the call fails with
      // RemoteException, for example because that process has died, the value is not treated as a
      // callback.
      return DESCRIPTOR.equals(((IBinder) value).getInterfaceDescriptor());
    } catch (RemoteException e) {
      return false;
    }
  }
}
