/*
 * Collects a codec, channel registry and method factory for a Messenger. It supplies defaults for
 * the codec and method factory and requires a registry.
 */
package com.qihoo.messenger;

import com.qihoo.messenger.annotation.Keep;
import com.qihoo.messenger.internal.DefaultMessengerCodec;
import com.qihoo.messenger.internal.DefaultMethodFactory;

@Keep
public final class MessengerBuilder {
  private MessengerCodec codec;

  private MessengerMethodFactory methodFactory;

  private ChannelRegistry registry;

  private MessengerBuilder() {
  }

  public static MessengerBuilder create() {
    return new MessengerBuilder();
  }

  public MessengerBuilder codec(MessengerCodec codec) {
    this.codec = codec;
    return this;
  }

  public MessengerBuilder registry(ChannelRegistry registry) {
    this.registry = registry;
    return this;
  }

  public MessengerBuilder methodFactory(MessengerMethodFactory methodFactory) {
    this.methodFactory = methodFactory;
    return this;
  }

  /**
   * asServer and asClient both build a new Messenger on each call, each with its own dispatcher.
   */
  public Server asServer() {
    return build();
  }

  public Client asClient() {
    return build();
  }

  private Messenger build() {
    wrapperParameters();
    return new Messenger(codec, registry, methodFactory);
  }

  /**
   * Defaults are written back into the builder's fields, so later builds share the same codec and
   * method factory objects.
   */
  private void wrapperParameters() {
    if (null == codec) {
      codec = new DefaultMessengerCodec();
    }

    if (null == registry) {
      throw new IllegalArgumentException("ChannelRegistry must set!");
    }

    if (null == methodFactory) {
      methodFactory = new DefaultMethodFactory();
    }
  }
}
