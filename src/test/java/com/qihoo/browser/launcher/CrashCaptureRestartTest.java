/*
 * Drives the whole crash capture path through the handler that CrashInitializer registers. The
 * test throws through the default handler, then checks that the process was killed and
 * System.exit(0) was called. It also checks that a digits-only .stacktrace JSON file holds the
 * stack, thread name, process type and activity name, that crash1.flag was written, and that
 * LauncherActivity was restarted with FLAG_ACTIVITY_CLEAR_TASK. tearDown removes the listener and
 * the default handler, so that the exit set up here cannot reach a later test.
 */
package com.qihoo.browser.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.browser.crashhandler.CrashHandlerManager;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CrashCaptureRestartTest {

    @After
    public void tearDown() {
        // the exit this test set up must not end a later test's process
        CrashHandlerManager.setListener(null);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void uncaughtThrowableIsSavedMarkedAndTheAppRestarts() throws Exception {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        new CrashInitializer(app).registerCrashCallback();
        // a resumed screen lets MemoryMonitor allow the restart
        Robolectric.buildActivity(Activity.class).setup();
        CrashHandlerManager.setActivityName("DemoActivity");

        boolean exited = false;
        SecurityManager old = System.getSecurityManager();
        // A checkExit that throws turns System.exit into a SecurityException that the test can
        // catch. checkPermission allows everything else, so that setting and restoring the manager
        // still work.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(new Thread("worker"), new IllegalStateException("boom"));
        } catch (SecurityException e) {
            // Only status 0 counts. Any other exit status leaves exited false.
            exited = "exit 0".equals(e.getMessage());
        } finally {
            // Restored in finally so that later code runs under the previous security manager even
            // if the handler throws something else.
            System.setSecurityManager(old);
        }
        assertTrue(exited);
        // ShadowProcess records the kill of the current pid instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        File[] files = app.getDir("socrash", Context.MODE_PRIVATE)
                .listFiles((dir, name) -> name.matches("\\d+\\.stacktrace"));
        assertEquals(1, files.length);
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(files[0].toPath())));
        assertTrue(saved.getString("crash_stack").contains("IllegalStateException: boom"));
        assertEquals("worker", saved.getString("crash_thread"));
        assertEquals("main", saved.getString("processType"));
        assertEquals("DemoActivity", saved.getString("activityName"));

        assertTrue(new File(app.getDir("crash_ff", Context.MODE_PRIVATE), "crash1.flag").exists());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), restart.getComponent().getClassName());
        // Tests only the CLEAR_TASK bit, so other flags on the restart intent do not matter.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
