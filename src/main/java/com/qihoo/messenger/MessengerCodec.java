/*
 * encode prepares a value for a Parcel; decode turns what was read into the target class.
 */
package com.qihoo.messenger;

/**
 * Turns values into forms a Parcel carries, and back into the type a method expects.
 */
public interface MessengerCodec {
  Object encode(Object value);

  /** A null value gives the default of a primitive target (0, false). */
  Object decode(Object value, Class target);
}
