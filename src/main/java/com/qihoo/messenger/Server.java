/*
 * Publishes objects for remote calls; serve returns the server, so calls can be chained.
 */
package com.qihoo.messenger;

/**
 * The serving side: objects that answer calls, each under an id.
 */
public interface Server {
  Server serve(Object delegate);

  Server serve(String id, Object delegate);

  void release();
}
