/*
 * Turns a reflected interface method into the MessengerMethod that describes its calls.
 */
package com.qihoo.messenger;

import java.lang.reflect.Method;

public interface MessengerMethodFactory {
  MessengerMethod build(Method method);
}
