/*
 * Produces a list of RunningAppProcessInfo for the device's processes. When canUseActivityManager
 * finds the REAL_GET_TASKS field declared, it runs ps through ShellExecutor instead of asking
 * ActivityManager. It then skips the header row and turns each remaining line into an entry using
 * column offsets. Lines from unwanted users, lines with unwanted names, and lines whose user maps
 * to no uid are dropped.
 */
package launcher;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ProcessLister {

    private static final String tag = ProcessLister.class.getSimpleName();

    /**
     * A true canUseActivityManager selects ActivityManager, and false selects ps parsing. Either path
     * may return null.
     */
    public static final List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context context) {
        if (canUseActivityManager()) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list =
                    activityManager.getRunningAppProcesses();

            if (list == null) {
                return null;
            } else {
                return list;
            }
        } else {
            try {
                return getProcessesFromPs(context);
            } catch (Throwable t) {
                return null;
            }
        }
    }

    public static List<ActivityManager.RunningAppProcessInfo> getProcessesFromPs(Context context) {

        List<ActivityManager.RunningAppProcessInfo> result = new ArrayList<>();

        // Any negative code, including ShellExecutor's own failure codes, returns the empty list.
        // A positive exit code still has its output parsed.
        ShellExecutor.CommandResult cResult = ShellExecutor.execute("ps");
        if (cResult.returnCode < 0) {
            return result;
        }

        List<String> lines = cResult.splitLines();
        // Fewer than two lines means there is only a header or nothing, so no process row exists.
        if (lines.size() < 2) {
            return result;
        }


        //first row not data
        lines.remove(0);

        for (String line : lines) {
            ActivityManager.RunningAppProcessInfo processInfo = parseProcessLine(context, line);
            if (processInfo != null) {
                result.add(processInfo);
            }
        }

        return result;
    }

    private static ActivityManager.RunningAppProcessInfo parseProcessLine(Context context, String line) {

        // Column 0 is the user, column 1 the pid, and column 8 onward the name. A line with fewer
        // than nine columns keeps 0 for the missing offsets, so the name becomes the whole line.
        int[] columnOfset = findColumnOffsets(line);

        String userName = line.substring(0, columnOfset[1]).trim();

        String processName = line.substring(columnOfset[8]);
        if (!isValidProcess(userName, processName)) {
            return null;
        }

        int uid = PackageInfoUtils2.getUid(userName);

        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        if (uid == -1) {
            return null;
        }
        processInfo.uid = uid;

        String pid = line.substring(columnOfset[1], columnOfset[2]).trim();
        // A non-numeric pid throws NumberFormatException, which is not caught here;
        // getRunningProcesses turns it into a null list.
        processInfo.pid = Integer.parseInt(pid);


        try {
            // A failed package lookup leaves pkgList unset but keeps the entry.
            processInfo.pkgList = PackageInfoUtils2.getPackageNames(context, uid);
        } catch (Throwable t) {
        }

        processInfo.processName = processName;

        // ps gives no importance, so every parsed process is reported
        // as visible.
        processInfo.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;

        return processInfo;
    }

    /**
     * Users starting u0_, u1_ or app_ pass whatever the name. Other users need a dotted name
     * without a slash, and user system also needs a name without system_. For example, root with
     * /sbin/adbd fails, system with system_server fails, and system with com.android.phone passes.
     */
    private static boolean isValidProcess(String userName, String processName) {

        if (userName.startsWith("u0_") || userName.startsWith("u1_") || userName.startsWith("app_")) {
            return true;
        }

        if (TextUtils.equals(userName, "system")) {
            if (processName.contains("/")) {
                return false;
            }

            if (processName.contains("system_")) {
                return false;
            }
        } else {
            if (processName.contains("/")) {
                return false;
            }
        }

        if (processName.contains(".")) {
            return true;
        }

        return false;
    }

    /**
     * Finds the start offsets of the first nine space-separated columns of a ps line.
     */
    private static int[] findColumnOffsets(String line) {
        int columnCount = 9;
        int[] columnOfset = new int[columnCount];
        int count = 0;
        columnOfset[0] = 0;
        char lastChar;
        char currentChar;

        int len = line.length();
        // A column starts wherever a non-space follows a space. For u0_a5  1234, offset 1 is 7, at
        // the 1 of the pid. The loop stops once the ninth offset is set, so spaces inside the name
        // do not split it.
        for (int i = 1; i < len; ++i) {
            lastChar = line.charAt(i - 1);
            currentChar = line.charAt(i);

            int next = count + 1;
            if (next >= columnCount) {
                break;
            }

            if (lastChar == ' ' && currentChar != ' ') {
                columnOfset[next] = i;
                count = next;
            }
        }

        return columnOfset;
    }

    public static boolean canUseActivityManager() {
        boolean should = true;
        try {
            // If the field is found, the method returns false and ps is used. If it is missing, or
            // any error occurs, true is kept.
            Manifest.permission.class.getDeclaredField("REAL_GET_TASKS");
            should = false;
        } catch (Throwable ex) {
        }
        return should;
    }

}
