/*
 * Serves as both Client and Server over one MessengerDispatcher built from the codec and method
 * factory. A proxy client and a server share that dispatcher and the same registry. serve
 * registers a delegate under the names of its class and all its supertypes. of checks the
 * interface before the client builds a proxy. Instances come from MessengerBuilder.
 */
package com.qihoo.messenger;

import com.qihoo.messenger.annotation.Keep;

import launcher.ProxyMessengerClient;
import launcher.MessengerDispatcher;
import launcher.MessengerServer;

@Keep
public class Messenger implements Client, Server {
  public static boolean S_DEBUG;

  public static final String TAG = "Messenger";

  private final Client client;

  private final Server server;

  Messenger(MessengerCodec codec, ChannelRegistry registry, MessengerMethodFactory methodFactory) {
    final MessengerDispatcher dispatcher = new MessengerDispatcher(codec, methodFactory);
    client = new ProxyMessengerClient(dispatcher, registry);
    server = new MessengerServer(dispatcher, registry);
  }

  /*
   * (non-Javadoc)
   * @see
   * com.qihoo.messenger.Server#serve(java.lang.Object)
   */
  @Override
  public Server serve(Object delegate) {
    serveInherited(delegate.getClass(), delegate);
    return this;
  }

  /*
   * (non-Javadoc)
   * @see com.qihoo.messenger.Server#serve(java.lang.String,
   * java.lang.Object)
   */
  @Override
  public Server serve(String clazz, Object delegate) {
    server.serve(clazz, delegate);
    return this;
  }

  private void serveInherited(Class clazz, Object delegate) {
    if (clazz == null || clazz == Object.class) {
      return;
    }
    serve(clazz.getName(), delegate);
    serveInherited(clazz.getSuperclass(), delegate);
    Class[] intfs = clazz.getInterfaces();
    for (Class clz : intfs) {
      serveInherited(clz, delegate);
    }
  }

  /*
   * (non-Javadoc)
   * @see com.qihoo.messenger.Client#of(java.lang.Class)
   */
  @Override
  public <T> T of(Class<T> clazz) {
    checkInterfaceIntegrity(clazz, true);
    return client.of(clazz);
  }

  /*
   * (non-Javadoc)
   * @see com.qihoo.messenger.Client#of(java.lang.String,
   * java.lang.Class)
   */
  @Override
  public <T> T of(String route, Class<T> clazz) {
    checkInterfaceIntegrity(clazz, true);
    return client.of(route, clazz);
  }

  /*
   * (non-Javadoc)
   * @see com.qihoo.messenger.Server#release()
   */
  @Override
  public void release() {
    server.release();
  }

  private void checkInterfaceIntegrity(Class clazz, boolean resultWhenEmpty) {
    try {
      MessengerDispatcher.checkInterfaceKeep(clazz, resultWhenEmpty);
    } catch (MessengerException e) {
      if (S_DEBUG) {
        throw e;
      }
    }
  }
}
