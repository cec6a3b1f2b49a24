/*
 * Checks the marker files that CrashFlagManager writes into the crash_ff directory.
 * recordCrashStart adds numbered crashN.flag files, and clearPendingCrash decides which of them to
 * remove. Two cases are covered: two crashes far apart in time, and a native soflag marker that
 * exists before a crash is recorded.
 */
package com.qihoo.browser.crashhandler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.browser.launcher.CrashFlagManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashFlagMarkersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File dir = context.getDir("crash_ff", Context.MODE_PRIVATE);

    @Test
    public void crashesAMinuteApartKeepOnlyCrash1() {
        CrashFlagManager.recordCrashStart(context);
        File crash1 = new File(dir, "crash1.flag");
        // Backdates crash1 by 100 s, so the second recorded crash lands more than a minute after
        // the first.
        crash1.setLastModified(System.currentTimeMillis() - 100_000);

        CrashFlagManager.recordCrashStart(context);
        // After the clear only crash1 may remain. crash2.flag must not exist at all.
        CrashFlagManager.clearPendingCrash(context);
        assertTrue(crash1.exists());
        assertFalse(new File(dir, "crash2.flag").exists());
    }

    @Test
    public void nativeCrashMarkerCountsAsACrash() throws Exception {
        File soflag = new File(CrashFlagManager.getFlagDir(context), "soflag_1.flag");
        // A soflag file in the flag directory counts as a crash, and the clear removes it together
        // with crash1.flag.
        assertTrue(soflag.createNewFile());
        CrashFlagManager.recordCrashStart(context);

        CrashFlagManager.clearPendingCrash(context);
        assertFalse(soflag.exists());
        assertFalse(new File(dir, "crash1.flag").exists());
    }
}
