/*
 * Configures RePlugin for the host and wires plugin events into PluginObserverHub and
 * IntentRouter. LauncherApplication calls setupRePlugin from attachBaseContext in every process,
 * and calls initFacade later from initializeComponents. In the main and plugin processes,
 * initFacade also registers a local uninstall receiver and four named global binders. In the main
 * process it listens to memory-trim levels and to BrowserActivity events, which drive a perf timer
 * and the pluginsStarted flag.
 */
package com.qihoo.browser.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.browser.HookRegistrar;
import com.qihoo.browser.memory.MemoryMonitor;
import com.qihoo.browser.plugin.PluginLauncher;
import com.qihoo.browser.plugin.manager.PluginObserverHub;
import com.qihoo.browser.pluginservice.location.LocationService;
import com.qihoo.browser.util.IntentExtras;
import com.qihoo.browser.util.IntentRouter;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import launcher.PerfTimerFactory;
import launcher.HostManagerBinder;
import launcher.Logger;
import launcher.PerfTimer;
import launcher.UpdateManagerBinder;
import launcher.WeatherCallbackHub;

public class PluginsInitFacade {
    /**
     * Begun on BrowserActivity event 1 and ended on event 3.
     */
    private PerfTimer mainActivityStatus;
    private static String tag = "BrowserPluginsInitFacade";

    PluginsInitFacade() {
        mainActivityStatus = PerfTimerFactory.create("MainAct", false);
    }

    /**
     * Set true on BrowserActivity event 2 and cleared by trim level 4. onUiHidden and
     * onPluginsStarted return early while it is false.
     */
    private boolean pluginsStarted;

    {
        pluginsStarted = false;
    }
    /**
     * Acts only on "ACTION_UNINSTALL_PLUGIN" intents that carry a non-null PluginInfo under "obj".
     * It reports that plugin as stopped and ignores everything else.
     */
    private BroadcastReceiver uninstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(TextUtils.isEmpty(action)) {
                return;
            }
            Log.d(tag, "action:" + action);
            if(action.equals(intent.getAction())) {
                final PluginInfo pluginInfo = (PluginInfo) IntentExtras.getObject(intent, "obj");
                if(pluginInfo != null) {
                    switch (action) {
                        case "ACTION_UNINSTALL_PLUGIN": {
                            PluginObserverHub.getInstance().onPluginStopped(pluginInfo);
                            break;
                        }

                    }
                }
            }
        }
    };

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this process. A registration
     * failure is printed, and plugin-stop reports then never arrive.
     */
    private void registerUninstallReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UNINSTALL_PLUGIN");
        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(uninstallReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     /**
      * The logger is started on the background scheduler only in the processes needsRePlugin
      * accepts, because the qos process has no executorSet. The rest runs everywhere. The
      * signatures and callbacks must all be added to config before RePlugin.a.a receives it.
      */
     void setupRePlugin(final LauncherApplication app, ProcessType processType) {
        if (needsRePlugin(processType)) {

            app.getExecutorSet().getBackgroundScheduler().execute(new Runnable() {
                @Override
                public void run() {
                    Logger.init(false);
                }
            });
        }
        RePlugin.enableDebugger(app, false);
		com.qihoo360.replugin.g config = new com.qihoo360.replugin.g().b(false).a(true);
		RePlugin.addCertSignature("6FAD8581D7136849F2AE32F79F318FD9");
        RePlugin.addCertSignature("659ef843b14d102f5b6980419486f1c2");
        config.a(new com.qihoo360.replugin.e(app) {
			@Override
			public boolean a(Context context, String pluginName, Intent intent, int process) {
				PluginLauncher.startOrDownload(context, intent);
                return true;
			}
		});
		config.a(new com.qihoo360.replugin.h(app) {
			@Override
			public void a(String name, com.qihoo360.replugin.h.a plugin) {
				// Each override calls super first and then forwards the same event to
				// PluginObserverHub or IntentRouter.
				super.a(name, plugin);
                PluginObserverHub.getInstance().onPluginError(name, plugin);
			}

			@Override
			public void a(PluginInfo info) {
				super.a(info);
                PluginObserverHub.getInstance().onPluginStarted(info);
			}

            @Override
            public void a(Context context, Intent i, Bundle persistence) {
                super.a(context, i, persistence);
                IntentRouter.route(app, i);
            }
        });
		RePlugin.a.a(app, config);
        processType.isMainProcess();
    }

    /**
     * The qos process is never accepted here, which keeps setupRePlugin from reading its null
     * executorSet.
     */
    private boolean needsRePlugin(ProcessType processType) {
        return processType.isMainProcess() || processType.isPfUtilityProcess() || processType.isRendererProcess() || processType.isPluginProcess();
    }


     /**
      * RePlugin.a.a() and the hooks run in every process that reaches this point. Renderer
      * processes and any process other than main or plugin stop right after that.
      */
     public void initFacade(Application app, ProcessType processType) {
        RePlugin.a.a();
        HookRegistrar.initHooks();
        if (processType.isRendererProcess()) {
            return;
        }

        if (!processType.isMainProcess() && !processType.isPluginProcess()) {
            return;
        }

        registerUninstallReceiver(app);
        registerBinders(app);
        if (processType.isMainProcess()) {
            registerMemoryCallbacks();
        }
    }

    /**
     * Each binder is registered under a fixed string name, and plugins must ask for that exact
     * name to get it.
     */
    private void registerBinders(Context appContext) {
        RePlugin.registerGlobalBinder("local_v5_update_manager", new UpdateManagerBinder());
        RePlugin.registerGlobalBinder("local_location_manager", new LocationService(appContext));
        RePlugin.registerGlobalBinder("local_weather_manager", new WeatherCallbackHub(appContext));
        RePlugin.registerGlobalBinder("local_host_manager", new HostManagerBinder(appContext));
    }

    private void registerMemoryCallbacks() {
        MemoryMonitor.register(new MemoryMonitor.MemoryTrimCallback() {
            @Override
            public void onTrimMemory(int level) {
                // Trim level 3 only calls onUiHidden. Level 4 clears pluginsStarted. Other levels
                // are ignored.
                if (3 == level) {
                    onUiHidden();
                } else if (4 == level) {
                    stopPlugins();
                }
            }
        });
        MemoryMonitor.register(new MemoryMonitor.ActivityLifecycleCallback() {
            @Override
            public void onActivityEvent(Activity activity, int state) {
                // Only events from this activity drive onBrowserActivityEvent.
                if (activity.getClass().getName().equals("com.qihoo.browser.BrowserActivity")) {
                    onBrowserActivityEvent(state);
                }
            }
        });
    }

    /**
     * Only events 1, 2 and 3 have an effect. Event 6 and any other value do nothing.
     */
    private void onBrowserActivityEvent(int event) {
        switch (event) {

            case 1:
                mainActivityStatus.begin();
                break;

            case 6:
                break;

            case 2:
                pluginsStarted = true;
                onPluginsStarted();
                break;
            case 3:
                mainActivityStatus.end();
                break;
        }
    }

    private void stopPlugins() {
        if (!pluginsStarted) {
            return;
        }
        pluginsStarted = false;
    }

    private void onUiHidden() {
        if (!pluginsStarted) {
            return;
        }
    }

    private void onPluginsStarted() {
        if (!pluginsStarted) {
            return;
        }
    }
}
