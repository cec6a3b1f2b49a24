/*
 * Checks that the restart button on DangerousPluginNotifyActivity opens LauncherActivity, kills
 * this process and calls System.exit(0). The exit runs from a main-looper task, so a
 * SecurityManager is installed only while the looper is advanced by a second. That manager turns
 * the exit into an exception whose message carries the status.
 */
package com.qihoo.browser.plugin.dangerous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qh.mse.R;
import com.qihoo.browser.launcher.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DangerousPluginNotifyActivityTest {

    /** Stops System.exit from ending the test run; the exit is seen as this exception. */
    private static class ExitTrap extends SecurityManager {
        @Override
        public void checkExit(int status) {
            // The status goes into the message so the test can assert the exit code.
            throw new SecurityException("exit " + status);
        }

        /**
         * Left empty so every other permission check passes and only the exit is blocked.
         */
        @Override
        public void checkPermission(java.security.Permission perm) {
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void restartOpensTheLauncherAndEndsTheProcess() {
        // Clears kill records left by earlier tests, so wasKilled reflects only this click.
        ShadowProcess.clearKilledProcesses();
        DangerousPluginNotifyActivity activity = Robolectric.buildActivity(DangerousPluginNotifyActivity.class).setup().get();
        activity.findViewById(R.id.restartFromDangerous).performClick();
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
        String exit = null;
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // Restored in finally so later tests run without the trap.
            System.setSecurityManager(old);
        }
        assertEquals("exit 0", exit);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
