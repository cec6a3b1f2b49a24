/*
 * Hands out proxies of interface types, optionally chosen by route; release ends the client.
 */
package com.qihoo.messenger;

/**
 * The calling side: proxies of remote interfaces.
 */
public interface Client {
  <T> T of(Class<T> clazz);

  <T> T of(String route, Class<T> clazz);

  void release();
}
