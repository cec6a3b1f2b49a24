/*
 * Schedules FinalizerFixer.create(app, true) on a Scheduler that runs every task at once, delayed
 * tasks included, so the fixer's setup is finished before the default handler is read. A
 * TimeoutException from the FinalizerWatchdogDaemon thread must then save no crash file. A later
 * ordinary crash must be saved with skipfinalcrash "true" and finalfix "0".
 */
package com.qihoo.browser.launcher;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.qihoo.browser.crashhandler.CrashHandlerManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeoutException;

import launcher.Scheduler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashFinalizerFixTest {

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void finalizerTimeoutIsSwallowedAndLaterCrashesCarryTheFixMarks() throws Exception {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        CrashHandlerManager.setListener(null);
        // Both methods run the task on the calling thread, and executeDelayed ignores the delay.
        // Everything the fixer schedules therefore completes inside schedule.
        FinalizerFixer.create(app, true).schedule(new Scheduler() {
            @Override
            public void execute(Runnable task) {
                task.run();
            }

            @Override
            public void executeDelayed(Runnable task, long delayMillis) {
                task.run();
            }
        });
        // Read only after the scheduled tasks have run.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        File dir = app.getDir("socrash", Context.MODE_PRIVATE);

        // Both the watchdog thread name and the finalize timeout message are supplied. The empty
        // directory afterwards shows that this crash was swallowed without being saved.
        handler.uncaughtException(new Thread("FinalizerWatchdogDaemon"),
                new TimeoutException("java.lang.ref.FinalizerReference.finalize() timed out after 10 seconds"));
        assertEquals(0, dir.listFiles((d, name) -> name.endsWith(".stacktrace")).length);

        handler.uncaughtException(new Thread("worker"), new IllegalStateException("boom"));
        File[] files = dir.listFiles((d, name) -> name.endsWith(".stacktrace"));
        assertEquals(1, files.length);
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(files[0].toPath())));
        assertEquals("true", saved.getString("skipfinalcrash"));
        // API 35 takes no fix branch
        assertEquals("0", saved.getString("finalfix"));
    }
}
