/*
 * Wraps a callback binder in a dynamic proxy of the callback type. Every interface call goes to
 * handler.invokeMethod, together with a Channel built from the binder and the type's name. Methods
 * declared by Object are answered here without any remote call.
 */
package com.qihoo.messenger.internal.call;

import android.os.IBinder;

import com.qihoo.messenger.Channel;
import com.qihoo.messenger.MessengerHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * An object of a callback interface whose calls go back through the caller's CallbackBinder.
 * equals, hashCode and toString are answered here; two proxies are equal when they share the binder.
 */
public class CallbackProxy implements InvocationHandler {
  private final MessengerHandler handler;

  private final IBinder binder;

  private final Class type;

  private CallbackProxy(MessengerHandler handler, IBinder binder, Class type) {
    this.handler = handler;
    this.binder = binder;
    this.type = type;
  }

  public static Object create(MessengerHandler handler, IBinder binder, Class type) {
    // Proxy.newProxyInstance needs type to be an interface. The proxy is defined in type's own
    // class loader.
    return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new CallbackProxy(handler, binder, type));
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) {
    if (method.getDeclaringClass() == Object.class) {
      switch (method.getName()) {
        case "equals":
          Object other = args[0];
          // Only the binders are compared, so two proxies of different interfaces over one binder
          // are equal.
          return other != null && Proxy.isProxyClass(other.getClass())
              && Proxy.getInvocationHandler(other) instanceof CallbackProxy
              && ((CallbackProxy) Proxy.getInvocationHandler(other)).binder.equals(binder);
        case "hashCode":
          return binder.hashCode();
        default:
          // toString gives, for example, "com.x.Callback@1a2b3c", where the hex comes from the
          // binder's hashCode.
          return type.getName() + "@" + Integer.toHexString(binder.hashCode());
      }
    }
    // A Channel is made from the binder again on every call; nothing is cached.
    return handler.invokeMethod(Channel.ChannelStub.asInterface(binder), type.getName(), method, args);
  }
}
