/*
 * encode leaves values a Parcel can write alone and turns any other object into a JSON string with
 * Gson. decode reverses this by checking, in order: a missing target, void, null, numbers, values
 * already of the target type, and finally JSON strings. Numbers are converted to the exact wrapper
 * of the target, so an Integer read back can fill a long.
 */
package com.qihoo.messenger.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.qihoo.messenger.MessengerCodec;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Values a Parcel writes as they are (primitives, strings, Parcelables, Serializables, lists, maps,
 * binders) pass unchanged; any other object travels as its JSON text and is read back into the
 * target type.
 */
public class DefaultMessengerCodec implements MessengerCodec {
  /**
   * One Gson instance serves every encode and decode.
   */
  private final Gson gson = new Gson();

  /** Types sent by value, never as a callback binder. */
  public static boolean isExcluded(Class clazz) {
    String name = clazz.getName();
    return clazz.isPrimitive() || clazz.isArray() || name.startsWith("java.") || name.startsWith("javax.")
        || name.startsWith("android.") || Parcelable.class.isAssignableFrom(clazz)
        || Serializable.class.isAssignableFrom(clazz);
  }

  @Override
  public Object encode(Object value) {
    // String is a CharSequence, so strings pass unchanged. On decode, a String target then matches
    // through isInstance and the text is never parsed as JSON.
    if (value == null || value instanceof CharSequence || value instanceof Parcelable || value instanceof Serializable
        || value instanceof IBinder || value instanceof Bundle || value instanceof List || value instanceof Map) {
      return value;
    }
    return gson.toJson(value);
  }

  @Override
  public Object decode(Object value, Class target) {
    if (target == null) {
      return value;
    }
    if (target == void.class || target == Void.class) {
      return null;
    }
    if (value == null) {
      return target.isPrimitive() ? defaultOf(target) : null;
    }
    // Example: Integer 5 with target long gives 5L, and Double 3.7 with target int gives 3,
    // because intValue truncates.
    if (value instanceof Number && (target.isPrimitive() || Number.class.isAssignableFrom(target))) {
      return toNumber((Number) value, target);
    }
    // A primitive target with a non-number value, such as a Boolean for boolean, is returned as it
    // is.
    if (target.isPrimitive() || target.isInstance(value)) {
      return value;
    }
    // A JSON string meets a target it is not an instance of, for example text encoded from an
    // object, and Gson builds the target type from it.
    if (value instanceof String) {
      return gson.fromJson((String) value, target);
    }
    // Anything else is returned unchanged, even if it does not match the target.
    return value;
  }

  /**
   * void was handled before this point. Numeric primitives get a zero of their own type, for
   * example 0L for long.
   */
  private static Object defaultOf(Class target) {
    if (target == boolean.class) {
      return false;
    } else if (target == char.class) {
      return '\0';
    }
    return toNumber(0, target);
  }

  private static Object toNumber(Number n, Class target) {
    if (target == int.class || target == Integer.class) {
      return n.intValue();
    } else if (target == long.class || target == Long.class) {
      return n.longValue();
    } else if (target == double.class || target == Double.class) {
      return n.doubleValue();
    } else if (target == float.class || target == Float.class) {
      return n.floatValue();
    } else if (target == short.class || target == Short.class) {
      return n.shortValue();
    } else if (target == byte.class || target == Byte.class) {
      return n.byteValue();
    }
    // For any other target class, such as a Number subclass not listed, the number comes back as
    // it was given.
    return n;
  }
}
