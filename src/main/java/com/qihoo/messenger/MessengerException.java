/*
 * Unchecked, so messenger failures need no throws clause at call sites.
 */
package com.qihoo.messenger;

public class MessengerException extends RuntimeException {
  public MessengerException(String message) {
    super(message);
  }
}
