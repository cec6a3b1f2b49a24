/*
 * Looks up a process name in a list of running-process entries, such as the list ProcessLister
 * builds, and logs whether it was found. It also declares two constant string tables.
 */
package launcher;

import android.app.ActivityManager;

import java.util.List;

public class ProcessChecker {

    private static final String[] packageKeywords = new String[]{"qihoo", "qihu", "com.qihoo.kan", "com.huajiao"};

    private static final String[] signatureHashes = new String[]{
            "dc6dbd6e49682a57a8b82889043b93a8",
            "2731710b7b726b51ab58e8ccbcfeb586",
            "3bd87d5c8d98f7d711eff0d82d8fe7b9",
            "1d4dcf3a79293e05fa9744444263d048",
            "ca45263bc938da16ef1b069c95e61ba2",
            "85b6bfbb179f2467bd5e5e53577d8b15",
            "3093dc0f7ce2079d807d78a798231e9b",
            "d604b1d4b24fcc40f97d825bead8e705",
            "a256bf8b93f8d55052137b3b7001e7ab",
            "11146d3626e64dab800a6a0ae57e4ec0",
            "5b252a142a450b34bd3253acb51882bd",
            "e396b2dba110cbc9bcb95c190804ceca",
            "87294a99dcfed1f5a0fb21e14d443be8",
            "1c472e2c04b3ac7e2a48b7e79d924c9d",
            "78995802994ef9567239f94e79d0176c",
            "6c86f41fd184f0cd198df3668ff8abc7",
            "f6190e1d3ab9ec17ef5cb8768f503f4e",
            "4a81fe8603beb3e263998630865f037e",
            "736b1d6ed2f976b4615324c662142bed",
            "e1a07346099d179fe78e2bd4e5d683e2",
            "2d07de5c0ddc6f1ce2c34e183e23d25a"
    };

    /**
     * Returns false for a null or empty list and for any thrown error, such as an entry whose
     * processName is null.
     */
    public static boolean isProcessRunning(List<ActivityManager.RunningAppProcessInfo> appProcessInfoList, String processName) {
        try {
            if (appProcessInfoList != null && appProcessInfoList.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfoList) {
                    // Only exact name matches count. An entry named system or containing
                    // com.android never matches, so asking for com.android.phone always gives
                    // false, even while it runs.
                    if (!appProcess.processName.equals("system") && !appProcess.processName.contains("com.android") && appProcess.processName.equals(processName)) {
                        LogUtils.log("QihooAliveApi", "app " + processName + " running!");
                        return true;
                    }
                }
            }

            LogUtils.log("QihooAliveApi", "app " + processName + " not running!");
            return false;
        } catch (Throwable e) {
            LogUtils.logError("QihooAliveApi", e.toString());
            return false;
        }

    }
}
