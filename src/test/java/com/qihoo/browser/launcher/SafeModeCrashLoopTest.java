package com.qihoo.browser.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import launcher.AppPrefs;
import launcher.SafeModeChecker;

@RunWith(RobolectricTestRunner.class)
public class SafeModeCrashLoopTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        LauncherTestSupport.endProcess();
    }

    @Test
    public void twoCrashesWithinAMinuteMakeOneSafeStart() throws Exception {
        LauncherTestSupport.freshProcess(app);
        assertTrue(SafeModeChecker.isSafeMode());
        AppPrefs.getInstance().setPrivacyAgreed();

        CrashFlagManager.recordCrashStart(app);
        assertFalse(SafeModeChecker.isSafeMode());
        CrashFlagManager.recordCrashStart(app);
        // the markers are the main process's: another process neither takes the safe start nor clears them
        java.lang.reflect.Field type = ProcessType.class.getDeclaredField("processType");
        type.setAccessible(true);
        ProcessType processType = ((LauncherApplication) app).getProcessType();
        type.setInt(processType, 1);
        try {
            assertFalse(SafeModeChecker.isSafeMode());
        } finally {
            type.setInt(processType, 0);
        }
        assertTrue(SafeModeChecker.isSafeMode());
        assertFalse(SafeModeChecker.isSafeMode());
    }
}
