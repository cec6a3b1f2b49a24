/*
 * Registers one set of lifecycle and component callbacks on the Application and passes each event
 * to the static listener lists. System trim levels are translated into four coarse steps. It also
 * keeps a weak reference to the last resumed activity, which the crash-restart check reads.
 */
package com.qihoo.browser.memory;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the activities and memory trims of the process and passes them on to the registered
 * callbacks. Activity states: 1 created, 2 started, 3 resumed, 4 paused, 5 stopped, 6 destroyed.
 * Trim levels: 1 running low, 2 running critical, 3 UI hidden, 4 background or worse (release).
 */
public class MemoryMonitor {

    public interface MemoryTrimCallback {
        void onTrimMemory(int level);
    }

    public interface ActivityLifecycleCallback {
        void onActivityEvent(Activity activity, int state);
    }

    /**
     * Copy-on-write lists: dispatch iterates a snapshot, so a callback may register another one
     * while an event is being delivered without a ConcurrentModificationException.
     */
    private static final CopyOnWriteArrayList<MemoryTrimCallback> trimCallbacks = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<ActivityLifecycleCallback> activityCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Weak, so a tracked activity can still be garbage collected. It is set on resume and cleared
     * only on destroy, so it stays set while the activity is paused or stopped.
     */
    private static WeakReference<Activity> currentActivity;
    private static Application application;

    public static synchronized void init(Application app) {
        // Calling init again with the same Application registers nothing. A different Application
        // gets its own callbacks, while those on the earlier one stay registered.
        if (application == app) {
            return;
        }
        application = app;
        // Starts with no current activity until the next resume.
        currentActivity = null;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                dispatch(activity, 1);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                dispatch(activity, 2);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
                dispatch(activity, 3);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                dispatch(activity, 4);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                dispatch(activity, 5);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is the tracked one, so destroying an
                // older activity after a newer one resumed keeps the newer one.
                if (getCurrentActivity() == activity) {
                    currentActivity = null;
                }
                dispatch(activity, 6);
            }
        });
        app.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                int trim;
                // Checked from the highest level down, so each level lands in the first bucket it
                // reaches. TRIM_MEMORY_MODERATE (60) gives 4, TRIM_MEMORY_UI_HIDDEN (20) gives 3
                // and TRIM_MEMORY_RUNNING_CRITICAL (15) gives 2. Both TRIM_MEMORY_RUNNING_LOW (10)
                // and TRIM_MEMORY_RUNNING_MODERATE (5) give 1.
                if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
                    trim = 4;
                } else if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                    trim = 3;
                } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
                    trim = 2;
                } else {
                    trim = 1;
                }
                for (MemoryTrimCallback callback : trimCallbacks) {
                    callback.onTrimMemory(trim);
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                // The low-memory signal is treated as TRIM_MEMORY_COMPLETE, which maps to 4.
                onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
            }
        });
    }

    private static void dispatch(Activity activity, int state) {
        for (ActivityLifecycleCallback callback : activityCallbacks) {
            callback.onActivityEvent(activity, state);
        }
    }

    public static void register(MemoryTrimCallback callback) {
        if (callback != null) {
            // addIfAbsent compares with equals, so a callback registered twice still gets each
            // event once. Null is ignored.
            trimCallbacks.addIfAbsent(callback);
        }
    }

    public static void register(ActivityLifecycleCallback callback) {
        if (callback != null) {
            activityCallbacks.addIfAbsent(callback);
        }
    }

    public static Activity getCurrentActivity() {
        WeakReference<Activity> ref = currentActivity;
        return ref != null ? ref.get() : null;
    }

    /**
     * Restarting after a crash only makes sense while the person sees one of our screens.
     */
    public static boolean isRestartOnCrashEnabled() {
        Activity activity = getCurrentActivity();
        // False when no activity was resumed, when the tracked one was collected, or when it is
        // already finishing.
        return activity != null && !activity.isFinishing();
    }
}
