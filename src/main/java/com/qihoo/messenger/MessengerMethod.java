/*
 * Describes one reflected method: owner, name, Method, return type, signature, parameter types and
 * names. Instances come only through the builder, which checks that owner, name and method are
 * set. The constructor derives a missing signature from the Method and replaces missing parameter
 * types with an empty array. Two static helpers convert between a Method and a signature string of
 * the form returnType/name/[types].
 */
package com.qihoo.messenger;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

public class MessengerMethod {

  private final Class owner;

  private final Method method;

  private final Class returnType;

  private final String signature;

  private final String name;

  @NonNull private final Class[] parameterTypes;

  private final String[] parameterNames;

  private final Map<String, Object> defaultValues;

  private MessengerMethod(Class owner, String name, Method method, Class returnType, String signature, Class[] parameterTypes, String[] parameterNames, Map<String, Object> defaultValues) {
    // Only method is guaranteed non-null here, since validate checks it, so the signature can
    // always be derived.
    if (null == signature) {
      signature = MessengerMethod.buildSignature(method);
    }

    // Keeps the @NonNull getter true when the builder was never given parameter types.
    if (null == parameterTypes) {
      parameterTypes = new Class[0];
    }

    this.owner = owner;
    this.name = name;
    this.method = method;
    this.signature = signature;
    this.returnType = returnType;
    // Arrays are stored and returned without copying, so a caller that mutates getParameterTypes
    // changes this object.
    this.parameterTypes = parameterTypes;
    this.parameterNames = parameterNames;
    this.defaultValues = defaultValues;
  }

  public String getName() {
    return name;
  }

  public Method getMethod() {
    return method;
  }

  public Class getReturnType() {
    return returnType;
  }

  public String getSignature() {
    return signature;
  }

  @NonNull
  public Class[] getParameterTypes() {
    return parameterTypes;
  }

  /**
   * Forwards to Method.invoke. An exception thrown by the target arrives wrapped in
   * InvocationTargetException.
   */
  public Object invoke(Object instance, Object... args) throws IllegalAccessException, InvocationTargetException {
    return method.invoke(instance, args);
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "MessengerMethod{" + "owner=" + owner + ", method=" + method + ", signature='" + signature + '\'' + ", parameterNames=" + Arrays.toString(parameterNames) + ", defaultValues=" + defaultValues + '}';
  }

  /*
   * Builds a signature of the form [returnType]/[methodName]/[type_1,type_2].
   */
  public static String buildSignature(Method method) {
    // Example: String foo(int, java.util.List) gives "java.lang.String/foo/[int,java.util.List]".
    // A no-argument void run() gives "void/run/[]". Array types use Class.getName form, such as
    // "[I" for int[].
    final StringBuilder sb = new StringBuilder();
    final Class[] parameterTypes = method.getParameterTypes();
    sb.append("[");
    final int pLength = parameterTypes.length;
    for (int i = 0; i < pLength; i++) {
      if (i != 0) {
        sb.append(",");
      }
      sb.append(parameterTypes[i].getName());
    }
    sb.append("]");
    return String.format("%s/%s/%s", method.getReturnType().getName(), method.getName(), sb);
  }

  public static String[] parseParameterNames(String signature) {
    String typeNames;
    // Takes the text after the last slash, removes the opening bracket and turns the closing one
    // into a space. For "java.lang.String/foo/[int,java.util.List]" this leaves
    // "int,java.util.List ", which splits into the two type names. An array name such as "[I"
    // keeps its own bracket, because only the first one is removed.
    typeNames = signature.substring(signature.lastIndexOf("/") + 1);
    typeNames = typeNames.replaceFirst("\\[", "");
    typeNames = typeNames.replace(']', ' ');
    // Catches signatures with nothing after the last slash but "[". The whitespace-only case, such
    // as "void/run/[]", which becomes " ", is caught by the trim check below.
    if (TextUtils.isEmpty(typeNames)) {
      return null;
    }

    if (TextUtils.isEmpty(typeNames.trim())) {
      return null;
    }

    // Elements are not trimmed, which matches buildSignature's comma join with no spaces.
    return typeNames.trim().split(",");
  }

  public static MessengerMethodBuilder builder() {
    return MessengerMethodBuilder.create();
  }

  public static final class MessengerMethodBuilder {
    private Class owner;

    private String name;

    private Method method;

    private Class returnType;

    private String signature;

    private Class[] parameterTypes;

    private String[] parameterNames;

    private Map<String, Object> defaultValues;

    private MessengerMethodBuilder() {
    }

    public static MessengerMethodBuilder create() {
      return new MessengerMethodBuilder();
    }

    public MessengerMethodBuilder setOwner(Class owner) {
      this.owner = owner;
      return this;
    }

    public MessengerMethodBuilder setName(String name) {
      this.name = name;
      return this;
    }

    public MessengerMethodBuilder setMethod(Method method) {
      this.method = method;
      return this;
    }

    public MessengerMethodBuilder setReturnType(Class returnType) {
      this.returnType = returnType;
      return this;
    }

    public MessengerMethodBuilder setSignature(String signature) {
      this.signature = signature;
      return this;
    }

    public MessengerMethodBuilder setParameterTypes(Class[] parameterTypes) {
      this.parameterTypes = parameterTypes;
      return this;
    }

    public MessengerMethodBuilder setParameterNames(String[] parameterNames) {
      this.parameterNames = parameterNames;
      return this;
    }

    /**
     * returnType, signature, parameterTypes and parameterNames are optional. A null returnType
     * stays null and is not taken from the Method.
     */
    public MessengerMethod build() {
      validate();
      return new MessengerMethod(owner, name, method, returnType, signature, parameterTypes, parameterNames, defaultValues);
    }

    /**
     * Checks run in order, so the first missing field is the one reported.
     */
    private void validate() {
      // owner
      if (null == owner) {
        throw new IllegalArgumentException("owner must not be null");
      }

      // name
      if (TextUtils.isEmpty(name)) {
        throw new IllegalArgumentException("name must not be NULL/EMPTY");
      }

      // method
      if (null == method) {
        throw new IllegalArgumentException("method must not be null");
      }
    }
  }
}
