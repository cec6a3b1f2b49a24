/*
 * Sets up collection once for the application context. init resolves the configuration and builds
 * a context collector, an optional timed collector and a native collector over one executor, then
 * starts the event dispatcher and hands work to TaskScheduler. The dispatcher is created and
 * registered with this object in the constructor, but it is only started at the end of a full
 * init. The inited flag is set only on that full path, so an init that stops at offline mode or at
 * an active collection can run again.
 */
package com.qihoo.antispam.holmes;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.qihoo.antispam.holmes.collector.EventDispatcher;
import com.qihoo.antispam.holmes.collector.NativeCollector;
import com.qihoo.antispam.holmes.collector.TimedCollector;
import com.qihoo.antispam.holmes.config.HolmesConfig;
import com.qihoo.antispam.holmes.config.InitOptions;
import com.qihoo.antispam.holmes.config.ResolvedConfig;
import com.qihoo.antispam.holmes.config.SdkSettings;
import com.qihoo.antispam.holmes.config.RuntimeConfig;
import com.qihoo.antispam.holmes.core.ContextCollector;
import com.qihoo.antispam.holmes.core.ExecutorFactory;
import com.qihoo.antispam.holmes.core.TaskScheduler;
import com.qihoo.antispam.holmes.interfaces.HolmesContext;

import java.io.IOException;
import java.util.Timer;
import java.util.concurrent.ExecutorService;

import launcher.HolmesLog;

public class HolmesContextImpl implements EventDispatcher.Listener, HolmesContext {

  private final EventDispatcher eventDispatcher;

  private final Timer timer = new Timer();

  private boolean inited;
  private ResolvedConfig resolvedConfig;

  private ContextCollector contextCollector;
  private NativeCollector nativeCollector;

  public HolmesContextImpl() {
    eventDispatcher = new EventDispatcher();
    eventDispatcher.register(this);
  }

  @Override
  public synchronized void init(Context context, HolmesConfig config, InitOptions initOptions)
      throws PackageManager.NameNotFoundException, IOException {
    if (inited) {
      HolmesLog.error(new Throwable(), "already inited.");
      return;
    }

    // Later steps receive the application context rather than the caller's.
    context = context.getApplicationContext();

    resolvedConfig = new ResolvedConfig(context, config, initOptions);

    if (resolvedConfig.offlineMode) {
      HolmesLog.error(new Throwable(), "OfflineMode");
      return;
    }
    ExecutorService executorService = ExecutorFactory.create();
    contextCollector = new ContextCollector(resolvedConfig, executorService);

    // Only collection mode 1 adds a timed collector, and it shares the same executor.
    if (1 == SdkSettings.collectionMode) {
      contextCollector.timedCollector = new TimedCollector(resolvedConfig, executorService);
    }

    nativeCollector = new NativeCollector(contextCollector, resolvedConfig, new NativeModuleImpl());

    // The check result is stored in the config as well as tested. When it is true, init returns
    // before the dispatcher starts and inited stays false.
    if (resolvedConfig.collecting = contextCollector.checkCollecting()) {
      HolmesLog.info(null, "%s", "mIscollection = true");
      return;
    }

    eventDispatcher.start(context);
   Log.e("holmes","active start");

    TaskScheduler.setConfig(contextCollector.config);

    TaskScheduler.schedule(nativeCollector.contextCollector);

    TaskScheduler.schedule(5000L, executorService);

    inited = true;

  }

  @Override
  public void updateConfig(RuntimeConfig runtimeConfig) {
    // A null offline flag leaves that setting unchanged. Switching offline mode off calls
    // resumeCollection with reason 3.
    if (runtimeConfig.mOfflineMode != null) {
      resolvedConfig.offlineMode = runtimeConfig.mOfflineMode;
      if (!resolvedConfig.offlineMode) {
        resumeCollection(3);
      }
    }
  }

  @Override
  public void resumeCollection(int reason) {
  }
}
