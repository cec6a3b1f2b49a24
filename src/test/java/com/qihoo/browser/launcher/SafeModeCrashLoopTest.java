/*
 * Shows how recorded crash starts decide isSafeMode. Without consent it is true; with consent and
 * one crash start it is false. After a second crash start a non-main process gets false and leaves
 * the markers, then the main process gets true once and false on the next call.
 */
package com.qihoo.browser.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import launcher.AppPrefs;
import launcher.SafeModeChecker;

@RunWith(RobolectricTestRunner.class)
public class SafeModeCrashLoopTest extends LauncherTestSupport {
    @Test
    public void twoCrashesWithinAMinuteMakeOneSafeStart() throws Exception {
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
        // The true answer is given only once, so the second call returns false.
        assertFalse(SafeModeChecker.isSafeMode());
    }
}
