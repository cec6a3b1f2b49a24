/*
 * Hosts a push service implementation that is loaded at runtime from a plugin class loader, and
 * forwards the Android Service lifecycle to it by reflection. Until the plugin object exists,
 * safeExecute wraps each lifecycle call in a Runnable, queues it and starts a single background
 * load. When the load succeeds, the queue is drained in order on the main scheduler.
 * onStartCommand handles foreground-notification commands itself. The IPush binder accepts an
 * intent URI and replays it as a start command. sLoadStep keeps a colon-joined trail of progress
 * markers attached to crash reports.
 */
package com.qihoo.browser.pushmanager;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.daemon.sdk.core.service.KeepAliveService;
import com.qihoo.alliance.AppInfo;
import com.qihoo.browser.crashhandler.CrashHandlerManager;
import com.qihoo.browser.launcher.LauncherApplication;
import com.qihoo.browser.push.IPush;
import com.qihoo.browser.util.IntentExtras;
import com.qihoo360.replugin.base.c;

import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import launcher.ExecutorSet;
import launcher.Logger2;
import launcher.BrowserPluginHelper;
import launcher.SingleObserver;
import launcher.Single;

public class PushBrowserService extends KeepAliveService {
    /**
     * Guarded by the class lock inside addLoaderStep; starts empty.
     */
    public static String sLoadStep = "";

    /**
     * Null steps are ignored. The separator is added before the size check: a 1030-char trail
     * becomes 1031, exceeds 1024, is cleared, and then holds only the new step. The result is
     * pushed as crash extra "phLoad" on every call.
     */
    public static void addLoaderStep(String step) {
        synchronized (PushBrowserService.class) {
            if (step != null) {
                if (!TextUtils.isEmpty(sLoadStep)) {
                    sLoadStep += ":";
                }
                if (sLoadStep.length() > 1024) {
                    sLoadStep = "";
                }
                sLoadStep += step;
                CrashHandlerManager.addExtra("phLoad", sLoadStep);
            }
        }
    }

    /**
     * Parameter type lists for invokeMethod, matching no-arg, (Intent) and (Intent, int, int)
     * methods on the plugin object.
     */
    public static final Class[]    TYPES_EMPTY    = new Class[0];
    public static final Class[]    TYPES_INTENT   = new Class[] {Intent.class};
    public static final Class[]    TYPES_INTENT_INT_INT = new Class[] {Intent.class, int.class, int.class};

    /**
     * Bundle key under which doCommand expects an intent URI string.
     */
    private static final String BUNDLE_EXTRA_INTENT = "bundle_extra_intent";

    /**
     * Lifecycle runnables that arrived before the plugin loaded; ejectQueue runs them in arrival
     * order.
     */
    private final List<Runnable> queue = new ArrayList<Runnable>();
    /**
     * True while a load is in flight, which keeps further safeExecute calls from starting a second
     * load.
     */
    private final AtomicBoolean initializing = new AtomicBoolean();

    private Class<?> pushServiceClazz;
    /**
     * The loaded PushServiceImpl instance. It stays null until initialize succeeds, and
     * safeExecute treats non-null as "loaded".
     */
    private Object mPushService;

    private final IBinder mBinder = new IPush.Stub() {

        @Override
        public void doCommand(final int command, final Bundle extras) {
            // A command without extras is dropped before any work is scheduled.
            if (extras == null) {
                return;
            }

            // Runs on the background scheduler and bypasses safeExecute, so it does not wait for
            // the plugin load or the queue.
            LauncherApplication.getInstance().getExecutorSet().getBackgroundScheduler().execute(new Runnable() {
                @Override
                public void run() {
                try {
                    addLoaderStep("dc1");
                    final String intentUri = extras.getString(BUNDLE_EXTRA_INTENT, "");
                    Intent intent = null;
                    try {
                        // On a malformed URI the intent stays null, the trace of the parsed intent
                        // is skipped, and the null intent is still forwarded below.
                        intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
                        addLoaderStep(intent.toString());
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    Logger2.error("push", "PushBrowserService doCommand intent=" + intent);
                    // Does the same activation reporting as onStartCommand, then calls the
                    // plugin's onStartCommand with START_STICKY as flags and 0 as startId.
                    onStartCommandImpl(intent);
                    BrowserPluginHelper.invokeMethod(mPushService, "onStartCommand",
                            TYPES_INTENT_INT_INT,
                            intent, Integer.valueOf(Service.START_STICKY), Integer.valueOf(0));
                    addLoaderStep("dc2");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                }
            });
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Queued until the plugin exists; the oc1/oc2 markers bracket the call, so a crash trail
        // shows whether it finished.
        safeExecute(new Runnable() {
            @Override
            public void run() {
                addLoaderStep("oc1");
                BrowserPluginHelper.invokeMethod(mPushService, "onCreate", TYPES_EMPTY);
                addLoaderStep("oc2");
            }
        });
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Notification commands are handled at once, even before the plugin has loaded.
        handleForegroundIntent(intent);
        Logger2.error("push", "PushBrowserService onStartCommand intent=" + intent);
        onStartCommandImpl(intent);
        safeExecute(new Runnable() {

            @Override
            public void run() {
                addLoaderStep("sc1");
                // The Integer cast unboxes the plugin's return value; a null return would throw
                // inside the runnable, where doExecuteCommand catches it.
                int res = (Integer) BrowserPluginHelper.invokeMethod(mPushService, "onStartCommand",
                        TYPES_INTENT_INT_INT, intent, Integer.valueOf(flags), Integer.valueOf(startId));
		        // The plugin's result goes to KeepAliveService.onStartCommand in the flags
		        // position, together with the original intent and startId.
		        PushBrowserService.super.onStartCommand(intent, res, startId);
                addLoaderStep("sc2");
            }

        });

        // START_STICKY is returned immediately, whether or not the plugin has run yet.
        return START_STICKY;
    }

    /**
     * Reports one activation: the appName of the AppInfo built from the intent wins, otherwise the
     * "BeActivatedFrom" extra is used. Nothing is reported when no AppInfo comes back.
     */
    private void onStartCommandImpl(Intent intent) {
        AppInfo appInfo = com.qihoo.alliance.a.a(intent);
        if (appInfo != null) {
            if (appInfo.appName != null) {
                Logger2.info("push", "onStartCommand: appInfo.appName=" + appInfo.appName);
                PushDotting.onAppBeActived(appInfo.appName);
            } else if (!TextUtils.isEmpty(IntentExtras.getStringExtra(intent, "BeActivatedFrom"))) {
                Logger2.info("push", "onStartCommand: BeActivatedFrom=" + IntentExtras.getStringExtra(intent, "BeActivatedFrom"));
                PushDotting.onAppBeActived(IntentExtras.getStringExtra(intent, "BeActivatedFrom"));
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        safeExecute(new Runnable() {
            @Override
            public void run() {
                addLoaderStep("ob1");
                BrowserPluginHelper.invokeMethod(mPushService, "onBind", TYPES_EMPTY);
                addLoaderStep("ob2");
            }
        });
        // The IPush binder is returned at once; the plugin's onBind result is never used.
        return mBinder;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        safeExecute(new Runnable() {
            @Override
            public void run() {
                addLoaderStep("ub1");
                BrowserPluginHelper.invokeMethod(mPushService, "onUnbind", TYPES_INTENT, intent);
                addLoaderStep("ub2");
            }
        });
        // false is returned without waiting for the plugin's onUnbind.
        return false;
    }

    @Override
    public void onRebind(final Intent intent) {
        safeExecute(new Runnable() {
            @Override
            public void run() {
                BrowserPluginHelper.invokeMethod(mPushService, "onRebind", TYPES_INTENT, intent);

            }
        });
    }

    @Override
    public void onDestroy() {
        Logger2.info("push", "push service onDestroy");
        // If the plugin is not loaded yet, this only queues the call and starts a load.
        safeExecute(new Runnable() {

            @Override
            public void run() {
                addLoaderStep("od1");
                BrowserPluginHelper.invokeMethod(mPushService, "onDestroy", TYPES_EMPTY);
                addLoaderStep("od2");
            }
        });
    }

    /************************* 用于实现通知栏功能 ************************/

    /**
     * 处理请求，在通知栏上显示或移除通知
     */
    private void handleForegroundIntent(final Intent intent) {
        if (intent == null) {
            return;
        }

        try {
            // The command is compared case-insensitively; any other value, or no value, does
            // nothing.
            final String commandName = IntentExtras.getStringExtra(intent, "command_push_service");
            if ("show_notification".equalsIgnoreCase(commandName)) {
                Notification notification = (Notification) IntentExtras.getParcelableExtra(intent, "notification");
                // A missing notificationID defaults to 0.
                final int notificationId = IntentExtras.getIntExtra(intent, "notificationID", 0);

                Logger2.debug("push", "------- 开启通知栏" + notificationId);
                startNotificationDirectly(notificationId, notification);

            } else if ("remove_notification".equalsIgnoreCase(commandName)) {
                stopForeground();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isForeground() {
		// Always false, whatever startForeground calls this class makes.
		return false;
	}

    private void startNotificationDirectly(int notificationId, Notification notification) {
        startForeground(notificationId, notification);
    }

    private void stopForeground() {
        // true also removes the notification as the service leaves the foreground.
        stopForeground(true);
    }

    /********************** 用于初始化推送服务 *************************/

    private void safeExecute(Runnable r) {
        // If the plugin is loaded, r runs right now on the caller's thread; otherwise it is queued
        // and a load is started, or an ongoing load is joined.
        if (mPushService != null) {
            doExecuteCommand(r);
        } else {
            queue.add(r);
            initialize();
        }
    }

    /**
     * Returns false if the plugin is already loaded, and true if a load was started or is already
     * running; the load's outcome arrives later.
     */
    private boolean initialize() {
        if (mPushService != null) return false;

        // Only the caller that flips false to true starts a load; the others return while it is in
        // flight.
        if (!initializing.compareAndSet(false, true)) {
            return true;
        }

        final ExecutorSet executorSet = LauncherApplication.getInstance().getExecutorSet();
        // The load runs on the serial scheduler, and its result is delivered on the main
        // scheduler.
        Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    ClassLoader pl = PushUtils.getPluginClassLoader();
                    // Requires PushServiceImpl to expose a public constructor taking a Context;
                    // this service is passed as that Context.
                    final Constructor constructor = pl.loadClass("com.qihoo.browser.push.PushServiceImpl").getConstructor(new Class[] { Context.class });
                    // The inner Callable returns null when the constructor throws; the call goes
                    // through c.a with 2000 as its second argument.
                    mPushService = c.a(new Callable<Object>() {
                        @Override
                        public Object call() {
                            try {
                                return constructor.newInstance(PushBrowserService.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }
                    }, 2000);
                } catch (Throwable e) {
                    e.printStackTrace();
                    Logger2.error("push", "PushBrowserService initialize ERROR:\n" + Log.getStackTraceString(e));
                }
                // Cleared whether or not loading worked, so a later safeExecute can try again;
                // queued runnables stay queued after a failure.
                initializing.set(false);
                return mPushService != null;
            }
        }).subscribeOn(executorSet.getSerialScheduler())
                .observeOn(executorSet.getMainScheduler())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        handleInitResult(result);
                    }

                    public void handleInitResult(Boolean result) {
                        // Only a successful load drains the queue.
                        if (result) {
                            ejectQueue();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        return true;
    }

    private void ejectQueue() {
        Logger2.info("push", "PushBrowserService ejectQueue.size = " + queue.size());
        // Items are taken from the front so they run in the order queued, each one re-delivered
        // through the main scheduler.
        while (!queue.isEmpty()) {
            ExecutorSet executorSet = LauncherApplication.getInstance().getExecutorSet();
            Single.just(queue.remove(0))
                    .observeOn(executorSet.getMainScheduler())
                    .subscribe(new SingleObserver<Runnable>() {
                        @Override
                        public void onResult(Runnable runnable) {
                            runQueued(runnable);
                        }

                        public void runQueued(Runnable runnable) {
                            doExecuteCommand(runnable);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    private void doExecuteCommand(Runnable command) {
        try {
            // Throwables from the plugin call are printed and swallowed, so one failing lifecycle
            // step doesn't stop the ones after it.
            command.run();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
