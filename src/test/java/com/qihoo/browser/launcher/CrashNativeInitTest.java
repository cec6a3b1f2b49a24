/*
 * Checks that native crash setup carries on when the native library is missing: initSoCrash and
 * SoCrashHandler.SetPair return normally, and SoCrash.canDoQc reports false.
 */
package com.qihoo.browser.launcher;

import static org.junit.Assert.assertFalse;

import com.qihoo.browser.crashhandler.SoCrash;
import com.qihoo.browser.crashhandler.SoCrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashNativeInitTest {

    @Test
    public void withoutTheNativeLibraryInitGoesOnAndSkipsTheUnseal() {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        // the library is absent here: every call must return normally
        new CrashInitializer(app).initSoCrash();
        SoCrashHandler.SetPair("activityName", "DemoActivity");
        // With the library absent, canDoQc reports false.
        assertFalse(SoCrash.canDoQc());
    }
}
