/*
 * Two reflection helpers. findMethod looks up a method by exact parameter types across a class
 * hierarchy. toClasses maps type names back to Class objects. It uses a table for primitive names,
 * which Class.forName does not resolve.
 */
package com.qihoo.messenger.internal;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectUtils {
  /**
   * Includes void, so "void" resolves as well.
   */
  private static final Map<String, Class> PRIMITIVES = new HashMap<>();

  static {
    for (Class c : new Class[] {boolean.class, byte.class, char.class, short.class, int.class, long.class, float.class, double.class, void.class}) {
      PRIMITIVES.put(c.getName(), c);
    }
  }

  /**
   * The method of clazz, its superclasses or interfaces with exactly these parameter types, made
   * accessible (the class may be non-public). Null types or no such method give null.
   */
  public static Method findMethod(Class clazz, String name, Class[] types) {
    if (types == null || name == null) {
      return null;
    }
    // For each class in turn: its own declared method first (any visibility), then its interfaces
    // recursively, then the superclass. A method declared on the class therefore wins over an
    // interface one with the same signature.
    for (Class c = clazz; c != null; c = c.getSuperclass()) {
      try {
        Method method = c.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method;
      } catch (NoSuchMethodException ignored) {
      }
      for (Class intf : c.getInterfaces()) {
        Method method = findMethod(intf, name, types);
        if (method != null) {
          return method;
        }
      }
    }
    return null;
  }

  /**
   * Classes for names as Class.getName gives them ("int", "java.lang.String", "[I"). Null names
   * give an empty array; a name that no class has gives null.
   */
  public static Class[] toClasses(String[] names) {
    if (names == null) {
      return new Class[0];
    }
    Class[] classes = new Class[names.length];
    for (int i = 0; i < names.length; i++) {
      // Trimming lets names carry surrounding spaces, so " long" resolves to long.class.
      // Class.forName is called without initializing, so no static initializer runs here.
      String name = names[i].trim();
      Class c = PRIMITIVES.get(name);
      if (c == null) {
        try {
          c = Class.forName(name, false, ReflectUtils.class.getClassLoader());
        } catch (ClassNotFoundException e) {
          // One unknown name makes the whole result null, not a partial array. Null input gives an
          // empty array instead, and callers must tell the two apart.
          return null;
        }
      }
      classes[i] = c;
    }
    return classes;
  }
}
