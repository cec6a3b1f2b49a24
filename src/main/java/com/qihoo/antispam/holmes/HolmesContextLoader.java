/*
 * Loads the real HolmesContext implementation in the background and hands callers a proxy right
 * away. createContext starts one loading task that instantiates the class held in
 * ContextClassHolder, and returns a DeferredHolmesContext. That proxy submits each init and
 * updateConfig call to the same executor. Each submitted task waits on the loading Future before
 * calling through, so the caller's thread does not block on the load.
 */
package com.qihoo.antispam.holmes;

import android.content.Context;
import android.content.pm.PackageManager;

import com.qihoo.antispam.holmes.config.ContextClassHolder;
import com.qihoo.antispam.holmes.config.HolmesConfig;
import com.qihoo.antispam.holmes.config.InitOptions;
import com.qihoo.antispam.holmes.config.RuntimeConfig;
import com.qihoo.antispam.holmes.core.ExecutorFactory;
import com.qihoo.antispam.holmes.core.ResultTask;
import com.qihoo.antispam.holmes.interfaces.HolmesContext;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class HolmesContextLoader {

  public static final HolmesContextLoader INSTANCE = new HolmesContextLoader();

  private final ExecutorService executor = ExecutorFactory.create();

  /**
   * Set by the first startLoading call; later calls keep the existing Future.
   */
  private Future<HolmesContext> pendingContext;

  public HolmesContext createContext(final Context context) {
    startLoading(context);
    return new DeferredHolmesContext();
  }

  private class DeferredHolmesContext implements HolmesContext {

    @Override
    public void init(final Context context,
            final HolmesConfig config, final InitOptions options) {
      executor.submit(new ResultTask() {
        @Override protected int compute() throws PackageManager.NameNotFoundException, IOException, InterruptedException, ExecutionException {
          // get() blocks the worker thread until loading ends and throws ExecutionException if
          // instantiation failed. In that case init is never forwarded.
          pendingContext.get().init(context, config, options);
          return 0;
        }
      });
    }

    @Override
    public void updateConfig(final RuntimeConfig runtimeConfig) {
      executor.submit(new ResultTask() {
        @Override protected int compute() throws InterruptedException, ExecutionException {
          pendingContext.get().updateConfig(runtimeConfig);
          return 0;
        }
      });
    }
  }

  private Class getContextClass(Context context) {
    // The context argument is not consulted; the class always comes from ContextClassHolder.
    return ContextClassHolder.contextClass;
  }

  private void startLoading(final Context context) {
    if (pendingContext != null) {
      return;
    }

    pendingContext = executor.submit(new Callable<HolmesContext>() {
      @Override public HolmesContext call() throws IllegalAccessException,
              InstantiationException,
              NoSuchMethodException,
              InvocationTargetException {
        return loadContext();
      }

      public HolmesContext loadContext() throws IllegalAccessException,
              InstantiationException,
              NoSuchMethodException,
              InvocationTargetException {
        return (HolmesContext) instantiate(getContextClass(context));
      }
    });

  }

  private static Object instantiate(Class cls) throws IllegalAccessException,
          InstantiationException,
          NoSuchMethodException,
          InvocationTargetException {
    try {
      // newInstance covers a public no-arg constructor. An IllegalAccessException sends control to
      // the fallback below, while other failures propagate to the Future.
      return cls.newInstance();
    } catch (IllegalAccessException ignored) {
    }

    // fall back to a non-public no-arg constructor
    Constructor<?> constructor = cls.getDeclaredConstructor();
    // setAccessible lets a private or package-private constructor be called.
    constructor.setAccessible(true);
    return constructor.newInstance();
  }
}
