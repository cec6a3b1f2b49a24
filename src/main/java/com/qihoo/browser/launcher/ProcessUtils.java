/*
 * Finds the process name from three sources in order: the API 28 Application call, the
 * running-process list, then /proc cmdline. The first non-empty answer is cached for later calls.
 */
package com.qihoo.browser.launcher;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.io.FileInputStream;
import java.util.List;

/**
 * Name of the current process; works already in attachBaseContext.
 */
public class ProcessUtils {
    private static String sProcessName;

    public static String getProcessName(Context context) {
        // Only non-empty names are cached, so a failed lookup is tried again on the next call.
        if (sProcessName != null) {
            return sProcessName;
        }
        String name = null;
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            name = android.app.Application.getProcessName();
        }
        if ((name == null || name.length() == 0) && context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am != null ? am.getRunningAppProcesses() : null;
            if (list != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    // Matches this process by its pid.
                    if (info.pid == pid) {
                        name = info.processName;
                        break;
                    }
                }
            }
        }
        if (name == null || name.length() == 0) {
            name = readCmdline();
        }
        if (name != null && name.length() > 0) {
            sProcessName = name;
        }
        return name;
    }

    private static String readCmdline() {
        try (FileInputStream in = new FileInputStream("/proc/" + Process.myPid() + "/cmdline")) {
            // Names longer than 256 bytes are cut at 256.
            byte[] buf = new byte[256];
            int len = in.read(buf);
            int end = 0;
            // cmdline separates arguments with NUL bytes, so stopping at the first one keeps only
            // the process name. If read returns -1 for an empty file, len is negative and end
            // stays 0.
            while (end < len && buf[end] != 0) {
                end++;
            }
            // An empty result becomes null, so the caller does not cache it.
            return end > 0 ? new String(buf, 0, end).trim() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
