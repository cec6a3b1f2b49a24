/*
 * Keeps a two-file crash counter in the app's private crash_ff directory to detect crashes that
 * come close together. Each recorded crash advances a small state machine over crash1.flag and
 * crash2.flag, using file modification times as crash timestamps. A crash can be recorded by
 * recordCrashStart or found as a soflag_*.flag file in the socrash_flag subdirectory.
 * clearPendingCrash first folds in those marker files, then reports and clears the state when
 * crash2.flag is present.
 */
package com.qihoo.browser.launcher;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import launcher.Logger2;

public class CrashFlagManager {

    private static File getCrashDir(Context context) {
        return context.getDir("crash_ff", Context.MODE_PRIVATE);
    }

    /**
     * Public location for the soflag_ marker files that consumeFlagFiles turns into crash records;
     * it is created on demand.
     */
    public static File getFlagDir(Context context) {
        File dir = context.getDir("crash_ff", Context.MODE_PRIVATE);
        File flagDir = new File(dir, "socrash_flag");
        if (!flagDir.exists()) {
            flagDir.mkdirs();
        }
        return flagDir;
    }

    private static void consumeFlagFiles(Context context) {
        File flagDir = getFlagDir(context);
        File[] files = flagDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".flag") && name.startsWith("soflag_");
            }
        });
        if (files != null) {
            for (File file : files) {
                // Each marker counts as a crash at its own modification time and is deleted so it
                // is counted once. listFiles gives no order, so several markers are applied in
                // whatever order the file system returns.
                createCrashFlag(context, file.lastModified());
                file.delete();
            }
        }
    }

    /**
     * With neither file, crash1 is created at now. With only crash1, crash2 is created if the
     * previous crash was under 60 s ago; otherwise crash1 is restarted at now. With only crash2,
     * its time is refreshed. With both, crash2 is renamed to crash1. Example: crashes at 0 s and
     * 30 s give crash2 (diff 30000 < 60000), while crashes at 0 s and 90 s give a fresh crash1
     * dated 90 s.
     */
    private static void createCrashFlag(Context context, long now) {
        File crashDir = getCrashDir(context);
        if (!crashDir.exists()) {
            crashDir.mkdirs();
        }
        File crash1 = new File(crashDir, "crash1.flag");
        File crash2 = new File(crashDir, "crash2.flag");

        Logger2.info("CrashFF", "createCrashFileFlag ");
        Logger2.info("CrashFF", "crash1 " + crash1.getAbsolutePath());
        Logger2.info("CrashFF", "crash2 " + crash2.getAbsolutePath());
        try {
            if (!crash1.exists() && !crash2.exists()) {
                crash1.createNewFile();
                crash1.setLastModified(now);
                Logger2.info("CrashFF", "!crash1.exists() && !crash2.exists()");
            } else if (crash1.exists() && !crash2.exists()) {
                Logger2.info("CrashFF", "crash1.exists() && !crash2.exists()");
                long lastTime = crash1.lastModified();
                // crash1 is deleted before either branch recreates a file, so only one of the two
                // markers is left afterwards.
                crash1.delete();
                long diff = now - lastTime;
                long TIME_DIFF = 60 * 1000;
                Logger2.info("CrashFF", "now - lastModified < TIME_DIFF " + now + " " + lastTime + " " + (now - lastTime) / 1000 + " " + TIME_DIFF);
                if (diff < TIME_DIFF) {
                    crash2.createNewFile();
                    crash2.setLastModified(now);
                } else {
                    crash1.createNewFile();
                    crash1.setLastModified(now);
                }
            } else if (!crash1.exists() && crash2.exists()) {
                crash2.setLastModified(now);
                Logger2.info("CrashFF", "!crash1.exists() && crash2.exists()");
            } else {
                crash1.delete();
                // Collapses the both-present case back to a single crash1 carrying the current
                // time.
                crash2.renameTo(crash1);
                crash1.setLastModified(now);
                Logger2.info("CrashFF", "crash1.exists() && crash2.exists()");
            }
        } catch (IOException e) {
            Logger2.error("CrashFF", e.getMessage());
        } catch (Exception e2) {
            Logger2.error("CrashFF", e2.getMessage());
        }
    }

    public static void recordCrashStart(Context context) {
        createCrashFlag(context, System.currentTimeMillis());
    }

    private static boolean hasPendingCrash(Context context) {
        // Marker files from the subdirectory are folded in first, so they can produce crash2
        // before the check.
        consumeFlagFiles(context);
        File crashDir = getCrashDir(context);
        File crash2 = new File(crashDir, "crash2.flag");
        return crash2.exists();
    }

    private static void clearCrashFlags(Context context) {
        File crashDir = getCrashDir(context);
        File crash1 = new File(crashDir, "crash1.flag");
        File crash2 = new File(crashDir, "crash2.flag");
        if (crash1.exists()) {
            crash1.delete();
        }
        if (crash2.exists()) {
            crash2.delete();
        }
    }

    /**
     * Both markers are removed only when crash2 exists; a lone crash1 is kept. True when they were.
     */
    public static boolean clearPendingCrash(Context context) {
        if (!hasPendingCrash(context)) {
            return false;
        }

        clearCrashFlags(context);
        return true;
    }

}
