/*
 * Application subclass that resolves which process it runs in during attachBaseContext and sets up
 * crash reporting, executors, service registrations and RePlugin to match. onCreate returns at
 * once in the qos process. In other processes it initializes SDKs, the plugin facade and activity
 * dotting. In the main process only, it also posts staged work at 800 ms, 3 s, 6 s and 15 s.
 * processType is written once in attachBaseContext and read by nearly every later step. The class
 * also swaps the app's default fonts through reflection. It passes service, activity and
 * shared-preference calls through other components before calling the framework.
 */
package com.qihoo.browser.launcher;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.qh.mse.R;
import com.qihoo.antispam.holmes.HolmesSdk;
import com.qihoo.antispam.holmes.config.HolmesConfig;
import com.qihoo.antivirus.update.AntivirusUpdater;
import com.qihoo.browser.LauncherHelper;
import com.qihoo.browser.compat.NougatCompatReceiver;
import com.qihoo.browser.compat.OreoCompatReceiver;
import com.qihoo.browser.memory.MemoryMonitor;
import com.qihoo.browser.plugin.AppContextHolder;
import com.qihoo.browser.plugin.PluginCleanupTask;
import com.qihoo.browser.plugin.PluginManager;
import com.qihoo.browser.plugin.RunnableHelper;
import com.qihoo.browser.plugin.download.PluginsUpdateIntervalProvider;
import com.qihoo.browser.plugin.download.PluginsUpdater;
import com.qihoo.browser.plugin.download.V5PluginFetcherImpl;
import com.qihoo.browser.pushmanager.PushBroadcastReceiver;
import com.qihoo.browser.util.DottingUtil;
import com.qihoo.browser.util.IntentRouter;
import com.qihoo.browser.util.SystemInfo;
import com.qihoo.messenger.replugin.ReMessenger;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo360.accounts.sso.svc.ImplementHolder;
import com.qihoo360.qos.DeviceIdCallback;
import com.qihoo360.qos.DeviceIdInfo;
import com.qihoo360.qos.IdFeature;
import com.qihoo360.qos.QosSdk;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import launcher.AppPrefs;
import launcher.DeviceUtils;
import launcher.DelayedTaskPoster;
import launcher.ExecutorHolder;
import launcher.ExecutorProvider;
import launcher.ExecutorSet;
import launcher.LogicHandler;
import launcher.Logger2;
import launcher.PluginPreloadTask;
import launcher.PluginPreloader;
import launcher.PreferencesWrapper;
import launcher.PluginManagerImpl;
import launcher.SafeModeChecker;
import launcher.ScheduledUpdateTask;
import launcher.ServiceLocator;
import launcher.WeatherTimer;
import launcher.WebViewIntervalPref;
import launcher.WebViewUpdateTask;
import launcher.WebViewUpdater;

public class LauncherApplication extends Application {

    /**
     * Assigned in attachBaseContext, so getInstance returns null until the framework has attached
     * the base context.
     */
    private static LauncherApplication instance;

    private final ProcessType processType = new ProcessType();
    private final PluginsInitFacade pluginsInitFacade = new PluginsInitFacade();
    private final CrashInitializer crashInitializer = new CrashInitializer(this);

    private ExecutorSet executorSet;

    /**
     * Each receiver is created and registered at most once: the null checks in the register
     * methods stop a second registration if they run again.
     */
    private NougatCompatReceiver nougatReceiver;
    private OreoCompatReceiver oreoReceiver;

    public static LauncherApplication getInstance() {
        return instance;
    }

    public ProcessType getProcessType() {
        return processType;
    }

     public ExecutorSet getExecutorSet() {
        return executorSet;
    }

     @Override
     protected void attachBaseContext(Context base) {

         super.attachBaseContext(base);

         // Set before anything else so that code reached later in this method, and through
         // AppContextHolder elsewhere, can already find the application.
         instance = this;
         AppContextHolder.appContext = this;
         // Must run first, because every branch below and all of onCreate depend on the resolved
         // process type.
         processType.initFromContext(new AppProcessInfo(this));
         // The qos process gets neither crash reporting nor an executor set, so executorSet
         // stays null there. Later code that uses it is reached only in other processes.
         if (!processType.isQosProcess()) {
             crashInitializer.setupCrashReporting(this);

             PreferenceManager.getDefaultSharedPreferences(this);

             // executorSet is assigned before setupRePlugin runs. In the processes needsRePlugin
             // accepts, that method reads it through getExecutorSet, so moving it below that call
             // would give a null there.
             executorSet = ExecutorHolder.getInstance();
             ServiceLocator.registerService(ExecutorSet.class, executorSet);
             ServiceLocator.registerService(launcher.PluginManager.class, new PluginManagerImpl(this));
         }

         // Runs in every process. setupRePlugin uses executorSet only for process types that
         // needsRePlugin accepts, and qos is never one of them.
         pluginsInitFacade.setupRePlugin(this, processType);
         if (processType.isMainProcess()) {
             // Writes the current time in milliseconds as a decimal string on each main-process
             // attach, replacing any stored value.
             AppPrefs.getInstance().setFirstStartLauncher(String.valueOf(System.currentTimeMillis()));
         }
    }

    /**
     * NEW_TASK is needed to start an activity from an application context. Together with
     * CLEAR_TASK it empties the existing task, so LauncherActivity ends up as its only activity.
     * The call goes through the overridden startActivity, so IntentRouter sees this intent too.
     */
    public void openLauncherActivity() {
        Intent intent = new Intent(LauncherApplication.this, LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Everything below assumes executorSet is set, which is not the case in the qos
        // process.
        if (processType.isQosProcess()) {
            return;
        }
        Logger2.setEnabled(false);
        setTheme(R.style.AppTheme);

        MemoryMonitor.init(LauncherApplication.this);
        System.currentTimeMillis();
        DottingUtil.initAsync();
         initializeComponents();
    }


     /**
      * initFacade runs before the safe-mode check. In safe mode only the report SDK's default safe
      * model is set, and the method returns. No SDKs, delayed tasks, background work or font
      * change follow.
      */
     protected void initializeComponents() {
         pluginsInitFacade.initFacade(this, processType);

        if (SafeModeChecker.isSafeMode()) {
            QHConfig.setDefaultSafeModel(this, true);
            return;
        }

        if (DeviceUtils.isQihooDevice()) {
            QosSdk.disableMsaSdk();
        }

         LauncherHelper.init(this);


        HolmesConfig config = new HolmesConfig();
        config.mAppkey = "YOUR_HOLMES_APP_KEY";
        config.mChannel = SystemInfo.getChannel();

        HolmesSdk.init(this, config);

        // Relies on MemoryMonitor.init, which onCreate calls before this method, so the listener
        // is registered with an initialized monitor.
        ActivityDottingRegistrar.register();

         crashInitializer.registerCrashCallback();

        ImplementHolder.setupAccountSvc("YOUR_ACCOUNT_APP_ID", "YOUR_ACCOUNT_KEY_1", "YOUR_ACCOUNT_KEY_2");
        // Receivers, plugin updates, preloading and the OAID lookup are started only from the main
        // process.
        if (processType.isMainProcess()) {
            scheduleDelayedTasks();
            ReplugInitializer.init();
            new ReMessenger().asServer().serve(new V5PluginFetcherImpl());

            String oaid = AppPrefs.getInstance().getOaidId();
            // Looks up the OAID only when none is cached and isQihooDevice is false. The callback
            // stores only a non-null, non-empty value, so a failed lookup leaves the cache empty
            // and the lookup runs again on the next start.
            if (TextUtils.isEmpty(oaid)
                    && !DeviceUtils.isQihooDevice()) {
                QosSdk.getDeviceIdsAsync(this, EnumSet.of(IdFeature.OAID), new DeviceIdCallback() {
                    @Override
                    public void onValue(DeviceIdInfo deviceIdInfo) {
                        if (null != deviceIdInfo) {
                            String oaid = deviceIdInfo.getOAID();
                            if (!TextUtils.isEmpty(oaid)) {
                                AppPrefs.getInstance().setOaidId(oaid);
                            }
                        }
                    }
                });
            }
        }

         crashInitializer.initSoCrash();
         // Uses executorSet, which is non-null here because the qos process returned early in
         // onCreate.
         initBackgroundTasks();

        // The font is applied 500 ms later on LogicHandler, not during onCreate.
        LogicHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyUserFont();
            }
        }, 500);
    }

    /**
     * Both steps run on the background scheduler. FinalizerFixer is then scheduled on that same
     * scheduler.
     */
    private void initBackgroundTasks() {

         executorSet.getBackgroundScheduler().execute(new Runnable() {
            @Override
            public void run() {

                // Called only for its side effect; the result is not used
                SystemInfo.getVerifyId();

                FinalizerFixer.create(LauncherApplication.this, processType.isMainProcess())
                    .schedule(executorSet.getBackgroundScheduler());
            }
        });
    }
    private void registerNougatReceiver() {

         // Limited to API 24 and 25 when the app targets 24 or higher. For such apps, Android no
         // longer delivers CONNECTIVITY_ACTION to receivers declared in the manifest, so it is
         // registered at runtime on the application context for PushBroadcastReceiver.
         if (Build.VERSION.SDK_INT >= 24 && Build.VERSION.SDK_INT <= 25 && getApplicationInfo().targetSdkVersion >= 24) {
            if (nougatReceiver == null) {
                nougatReceiver = new NougatCompatReceiver();
                nougatReceiver.addCompatClass(PushBroadcastReceiver.class.getName());
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                AppContextHolder.appContext.registerReceiver(nougatReceiver, intentFilter);

            }
        }
    }

    private void registerOreoReceiver() {

         // On API 26 and higher with a target of 26 or higher, implicit broadcasts such as these
         // three actions are no longer delivered to receivers in the manifest. One runtime
         // receiver covers them for PushBroadcastReceiver.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            if (oreoReceiver == null) {
                oreoReceiver = new OreoCompatReceiver();
                oreoReceiver.addCompatClass(PushBroadcastReceiver.class.getName());
                oreoReceiver.addServiceClass(PushBroadcastReceiver.class.getName());
                oreoReceiver.addReceiverClass(PushBroadcastReceiver.class.getName());
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                intentFilter.addAction(Intent.ACTION_USER_PRESENT);
                intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                AppContextHolder.appContext.registerReceiver(oreoReceiver, intentFilter);
            }
        }

    }

    /**
     * Called only in the main process. It spreads startup work out: plugin names at 800 ms, then
     * receivers, crash flag, weather, cleanup and updates at 3000 ms, preloading through
     * DelayedTaskPoster at 6000 ms, and old WebView cleanup on the serial scheduler at 15000 ms.
     */
    private void scheduleDelayedTasks() {
        LogicHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                PluginManager.getPluginNames();
            }
        }, 800);

        LogicHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                registerNougatReceiver();
                registerOreoReceiver();
                CrashFlagManager.clearPendingCrash(LauncherApplication.this);

                WeatherTimer.getInstance(AppContextHolder.appContext).startSchedule();

                // The one scheduled executor obtained here is shared by startPluginUpdater and the
                // ScheduledUpdateTask below.
                ScheduledExecutorService executor = ExecutorProvider.getScheduledExecutor();
                RunnableHelper.runDirectly(new PluginCleanupTask(LauncherApplication.this));

                startPluginUpdater(LauncherApplication.this, executor);
                RunnableHelper.runDirectly(new ScheduledUpdateTask(LauncherApplication.this, executor));

                new PluginPreloadTask(LauncherApplication.this).start();
            }
        }, 3000);

        executorSet.getSerialScheduler().executeDelayed(new Runnable() {
            @Override
            public void run() {
                WebViewUpdater.cleanupOldVersions(LauncherApplication.this);
            }
        }, 15000);

        DelayedTaskPoster.post(new Runnable() {
            @Override
            public void run() {
                PluginManager.getPluginNames();
                PluginPreloader.getInstance().load(LauncherApplication.this);
            }
        }, 6000);
    }

    /**
     * The WebView update task schedules itself, while the plugin updater is run directly. Both get
     * the same scheduled executor and executorSet, but each gets its own interval source.
     */
    private void startPluginUpdater(Context appContext, ScheduledExecutorService executor) {

        (new WebViewUpdateTask(appContext, executor, executorSet, new WebViewIntervalPref())).schedule();
        RunnableHelper.runDirectly(new PluginsUpdater(appContext, executor, executorSet, new PluginsUpdateIntervalProvider()));
    }

    /**
     * A stored value of "default", or any failure in loadFontFile, leads to a reset. The reset
     * only sets the MONOSPACE field back to Typeface.DEFAULT and leaves SANS_SERIF, SERIF and the
     * system font map as they are.
     */
    public void applyUserFont() {
        String fontFileName = AppPrefs.getInstance().getCurrentFontStylePath();
        boolean needReset = false;
        if (TextUtils.equals("default", fontFileName)) {
            needReset = true;
        } else {
            needReset = !loadFontFile(fontFileName);

        }

        if (needReset) {
            setTypefaceField(null, "MONOSPACE", Typeface.DEFAULT);
        }
    }

    /**
     * Returns true only after a non-null typeface has been installed. Any exception, for example
     * from an unreadable file, returns false, so applyUserFont falls back to the reset.
     */
    private boolean loadFontFile(String path) {
        try {
            Typeface typeface = Typeface.createFromFile(path);
            if (typeface != null) {
                // The system font map is updated first, then the three static Typeface fields,
                // then the vendor font class, each step catching its own errors.
                replaceSystemFontMap(typeface);

                setTypefaceField(null, "SANS_SERIF", typeface);
                setTypefaceField(null, "MONOSPACE", typeface);
                setTypefaceField(null, "SERIF", typeface);
                replaceOppoFonts(typeface);
                return true;
            }
            return false;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * If the class does not exist, Class.forName throws and the catch leaves everything unchanged.
     * Otherwise static Typeface fields get the new typeface and Typeface[] fields get a
     * one-element array holding it.
     */
    private void replaceOppoFonts(Typeface typeface) {
        try {
            Class<?> fontUtils = Class.forName("oppo.content.res.OppoFontUtils");
            Field[] fields = fontUtils.getDeclaredFields();
            for (Field field : fields) {
                if (field.getType() == Typeface.class && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, typeface);
                } else if (field.getType() == Typeface[].class) {
                    field.setAccessible(true);
                    field.set(null, new Typeface[]{typeface});
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps every key of Typeface's private static sSystemFontMap to the given typeface. Putting a
     * value for a key that already exists does not change the key set being iterated, so the loop
     * can write while it iterates.
     */
    private void replaceSystemFontMap(Typeface typeface) {
        try {
            Field field = Typeface.class.getDeclaredField("sSystemFontMap");
            field.setAccessible(true);
            Object map = field.get(null);
            if (map instanceof Map) {
                Iterator<Object> iterator = ((Map<Object,Object>) map).keySet().iterator();
                Map<Object,Object> fontMap = (Map<Object,Object>) map;
                while (iterator.hasNext()) {
                    fontMap.put(iterator.next(), typeface);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing a null object sets a static field of Typeface. A missing field or refused access is
     * printed and skipped.
     */
    private void setTypefaceField(Object object, String fieldName, Object value) {
        try {
            Field field = Typeface.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(object, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ComponentName startService(Intent service) {
        // In the main and update processes, AntivirusUpdater sees every start intent before the
        // normal call. The framework result is returned unchanged.
        if (processType.isMainProcess() || processType.isUpdateProcess()) {
            AntivirusUpdater.handleIntent(this, service);
        }
        return super.startService(service);
    }

    @Override
    public boolean stopService(Intent name) {
        if (processType.isMainProcess() || processType.isUpdateProcess()) {
            AntivirusUpdater.handleIntent(this, name);
        }
        return super.stopService(name);
    }

    @Override
    public void startActivity(Intent intent) {
        // The intent is routed before the framework starts the activity, so any change the router
        // makes to it applies.
        IntentRouter.route(this, intent);
        super.startActivity(intent);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        SharedPreferences sp = super.getSharedPreferences(name, mode);
        // Only preferences whose names start with "cn.jpush." are wrapped. A null name is returned
        // unwrapped.
        if (name != null && name.startsWith("cn.jpush.")) {
            sp = PreferencesWrapper.wrap(sp, name, true);
        }
        return sp;
    }
}
