/*
 * Builds a Server whose ChannelRegistry stores the channel binder in RePlugin's global binder
 * table and reads it back from the same place.
 */
package com.qihoo.messenger.replugin;

import android.os.IBinder;

import com.qihoo.messenger.ChannelRegistry;
import com.qihoo.messenger.MessengerBuilder;
import com.qihoo.messenger.Server;
import com.qihoo.messenger.annotation.Keep;
import com.qihoo360.replugin.RePlugin;

/**
 * A messenger whose channel binder is kept by the plug-in framework as a global binder, so that
 * plug-ins in any process find it.
 */
@Keep
public class ReMessenger {
  /**
   * set and get both use this key, so they always address the same global binder entry.
   */
  public static final String CHANNEL_NAME = "com.qihoo.messenger";

  public Server asServer() {
    return MessengerBuilder.create().registry(new ChannelRegistry() {
      @Override
      public boolean set(IBinder binder) {
        // The boolean from registerGlobalBinder is passed through unchanged, so a failed
        // registration reports false to the messenger.
        return RePlugin.registerGlobalBinder(CHANNEL_NAME, binder);
      }

      @Override
      public IBinder get() {
        return RePlugin.getGlobalBinder(CHANNEL_NAME);
      }
    }).asServer();
  }
}
