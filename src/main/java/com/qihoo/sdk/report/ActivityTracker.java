/*
 * Registers one set of activity lifecycle callbacks on the Application, the first time start gets
 * an Application context. It keeps a count of activities that have started but not stopped. When a
 * stop brings the count to zero, an upload runs on ContentManager's executor using the application
 * context.
 */
package com.qihoo.sdk.report;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.qihoo.sdk.report.common.Logger;

import net.renrira.dc.analytics.processing.storage.ContentManager;

/**
 * Counts the started activities; when the last one stops the app went to the background and the
 * stored data is sent.
 */
public class ActivityTracker {
    /**
     * Guards against registering the callbacks twice. Because start is synchronized, the check and
     * the set happen together.
     */
    private static boolean started = false;
    private static int startedCount = 0;

    public static synchronized void start(Context context) {
        // A context whose application context is not an Application returns without setting
        // started, so a later call can still register.
        if (started || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        started = true;
        final Context appContext = context.getApplicationContext();
        ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Example: A starts (1), B starts (2), A stops (1), B stops (0), which triggers an
                // upload. The check against 0 keeps a stop from an activity started before
                // registration from driving the count negative.
                if (startedCount > 0 && --startedCount == 0) {
                    ContentManager.G_ExecutorService.execute(new ReportTask(false) {
                        @Override
                        public void runTask() {
                            // Uses appContext captured at start, not the stopped activity.
                            Logger.uploadData(appContext, false);
                        }
                    });
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
