/*
 * Registers one activity-event listener with MemoryMonitor. On state 3 it first records the
 * activity's class name for both crash handlers. It then passes state 3 and state 4 to
 * DottingUtil.onResume and DottingUtil.onPause, except for the lock-screen tips activity and for
 * activities that carry an annotation named NotCountAlive.
 */
package com.qihoo.browser.launcher;

import android.app.Activity;

import com.qihoo.browser.crashhandler.CrashHandlerManager;
import com.qihoo.browser.crashhandler.SoCrashHandler;
import com.qihoo.browser.memory.MemoryMonitor;
import com.qihoo.browser.util.DottingUtil;

import java.lang.annotation.Annotation;

import launcher.Logger;

public class ActivityDottingRegistrar {
    public static void register() {
        MemoryMonitor.register(new MemoryMonitor.ActivityLifecycleCallback() {
            @Override
            public void onActivityEvent(Activity activity, int state) {
                // The crash context is set before the lock-screen check, so even excluded
                // activities become the current activity in crash reports. A failure here is
                // printed and does not stop the dotting calls below.
                if (3 == state) {
                    try {
                        String activityName = activity.getClass().getName();
                        CrashHandlerManager.setActivityName(activityName);
                        SoCrashHandler.SetPair("activityName", activityName);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                // This activity is skipped for both the resume and the pause call, but it has
                // already been recorded for crash reports above.
                if ("com.qihoo.browser.push.LockScreenTipsActivity".equals(activity.getClass().getName())) {
                    return;
                }
                try {
                    if (3 == state) {
                        // The annotation check runs again on every event rather than being cached,
                        // so resume and pause are always excluded together for an annotated
                        // activity.
                        if (hasNotCountAliveAnnotation(activity)) {
                            return;
                        }
                        DottingUtil.onResume(activity);
                    } else if (4 == state) {
                        if (hasNotCountAliveAnnotation(activity)) {
                            return;
                        }
                        DottingUtil.onPause(activity);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Matches the annotation by the fully qualified name of its type, so no compile-time reference
     * to the annotation class is needed. Only annotations visible through getAnnotations are seen.
     * Any Throwable during the reflection gives false, so the activity is then counted.
     */
    private static boolean hasNotCountAliveAnnotation(Activity activity){
        try {
            Annotation[] annotations = activity.getClass().getAnnotations();
            if (annotations != null) {
                for (Annotation annotation : annotations) {
                    if ("com.qihoo.browpf.annotation.NotCountAlive".equals(annotation.annotationType().getName())) {
                        Logger.verbose("AliveDH","exclude:%s", activity.getClass().getName());
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
}
