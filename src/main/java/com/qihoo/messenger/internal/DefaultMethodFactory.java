/*
 * Builds a MessengerMethod from a reflected Method. The signature is computed once and used twice:
 * as the stored signature and as the source parsed for parameter names. Owner, name, return type
 * and parameter types come straight from reflection.
 */
package com.qihoo.messenger.internal;

import com.qihoo.messenger.MessengerMethod;
import com.qihoo.messenger.MessengerMethodFactory;

import java.lang.reflect.Method;

public class DefaultMethodFactory implements MessengerMethodFactory {
  @Override
  public MessengerMethod build(Method method) {
    String signature = MessengerMethod.buildSignature(method);
    return MessengerMethod.builder()
        .setOwner(method.getDeclaringClass())
        .setName(method.getName())
        .setMethod(method)
        .setReturnType(method.getReturnType())
        .setSignature(signature)
        .setParameterTypes(method.getParameterTypes())
        .setParameterNames(MessengerMethod.parseParameterNames(signature))
        .build();
  }
}
