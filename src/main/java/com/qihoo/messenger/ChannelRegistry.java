/*
 * Decouples binder storage: the server calls set with its channel binder, and clients call get to
 * find it.
 */
package com.qihoo.messenger;

import android.os.IBinder;

/**
 * Where the server publishes its channel binder and clients find it.
 */
public interface ChannelRegistry {
  /** Returns false when the binder could not be published; the next serve tries again. */
  boolean set(IBinder binder);

  IBinder get();
}
