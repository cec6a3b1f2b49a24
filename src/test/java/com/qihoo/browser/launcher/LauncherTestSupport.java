/*
 * Gives each launcher test a clean start in a process whose static state Robolectric keeps between
 * tests. Before each test it points AppPrefs at this app's default preferences, empties
 * BaseBottomDialog's tag set and resets two static launch flags; after it, it wipes the stored
 * preferences and removes the crash listener and the default uncaught-exception handler.
 * Subclasses call agreed to reach a normal started state and run to move the main looper forward
 * while background threads work.
 */
package com.qihoo.browser.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.qihoo.browser.util.LaunchUtil;
import com.qihoo.browser.util.SystemInfo;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import launcher.AppPrefs;

/** Base of the launcher tests: fresh per-process state and a main looper that runs. */
abstract class LauncherTestSupport {
    /**
     * Each test gets a fresh application from Robolectric, so this field always refers to the
     * current test's app.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    /** Process-wide state of the app (kept by Robolectric between tests) starts over with this app. */
    @Before
    public void freshProcess() throws Exception {
        // AppPrefs is a singleton whose prefs field would still hold the previous test's
        // preferences object; reflection swaps in this app's.
        Field prefs = AppPrefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(AppPrefs.getInstance(), PreferenceManager.getDefaultSharedPreferences(app));
        // mDialogTags is a static set, so without clearing it entries added in one test would
        // remain in the next.
        Field tags = launcher.BaseBottomDialog.class.getDeclaredField("mDialogTags");
        tags.setAccessible(true);
        ((java.util.Set<?>) tags.get(null)).clear();
        // Defaults for every test: splash pending and the launcher finishing on launch; a subclass
        // @Before runs afterwards and may change them.
        LauncherActivity.splashPending = true;
        LaunchUtil.finishOnLaunch = true;
    }

    /**
     * Leaves no consent behind for the app of the next test (AppPrefs keeps its preferences), nor
     * the crash handler that consent sets up: it ends the process on a later test's stray throwable.
     */
    @After
    public void endProcess() throws Exception {
        Field prefs = AppPrefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((android.content.SharedPreferences) prefs.get(AppPrefs.getInstance())).edit().clear().commit();
        com.qihoo.browser.crashhandler.CrashHandlerManager.setListener(null);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Consent given and the agreement of this version seen: a normal start. */
    static void agreed(Application app) {
        // Recording the current version name marks this build's agreement as seen;
        // initializeComponents then runs with consent present, which installs the shipped plug-in.
        AppPrefs.getInstance().setPrivacyAgreed();
        AppPrefs.getInstance().setUserAgreementVersion(SystemInfo.getVersionName());
        ((LauncherApplication) app).initializeComponents();
    }

    /** Runs the main looper for the given app time while background threads do their part. */
    static void run(long millis) throws InterruptedException {
        // The time is used in whole 50 ms steps, rounding up: run(75) idles twice for 100 ms in
        // all, and run(0) does nothing.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives other threads time to post their results before the next idle
            // step.
            Thread.sleep(10);
        }
    }

}
