/*
 * Declares how a Request is dispatched against a provider object, and how a method is invoked over
 * a Channel.
 */
package com.qihoo.messenger;

import com.qihoo.messenger.internal.call.Request;
import com.qihoo.messenger.internal.call.Response;

import java.lang.reflect.Method;

public interface MessengerHandler {
  Response dispatch(final Object provider, final Request call);

  Object invokeMethod(final Channel channel, final String clazz, final Method method, final Object[] arguments);
}
