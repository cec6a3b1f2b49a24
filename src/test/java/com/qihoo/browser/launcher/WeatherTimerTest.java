/*
 * Checks the WeatherTimer lifecycle: after consent it is not yet scheduled at 2.5 s of looper time
 * but is at 3.5 s, so scheduling comes from a delayed task, and an onTrimMemory call with
 * TRIM_MEMORY_BACKGROUND on the app clears it. The private scheduled flag is read by reflection.
 */
package com.qihoo.browser.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;

import java.lang.reflect.Field;

import launcher.WeatherTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherTimerTest extends LauncherTestSupport {
    private static boolean scheduled(WeatherTimer timer) throws Exception {
        Field field = WeatherTimer.class.getDeclaredField("scheduled");
        field.setAccessible(true);
        return field.getBoolean(timer);
    }

    @Test
    public void startedByDelayedTasksAndStoppedOnMemoryTrim() throws Exception {
        WeatherTimer timer = WeatherTimer.getInstance(app);
        // Stopping the singleton first means a later true can come only from this test's start.
        timer.stopSchedule();
        LauncherTestSupport.agreed(app);

        LauncherTestSupport.run(2500);
        assertFalse(scheduled(timer));
        LauncherTestSupport.run(1000);
        assertTrue(scheduled(timer));

        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        assertFalse(scheduled(timer));
    }
}
