/*
 * Turns each update event into a typed callback for subclasses to override. The event arrives as
 * an Object[] whose first element is an action string and whose later elements are that event's
 * arguments. update switches on the action, casts the arguments to the types that hook expects and
 * calls it. Every hook here does nothing, and unknown actions are ignored. Both ERROR_E actions go
 * through onError, which picks one of three more specific error hooks.
 */
package com.qihoo.browser.update;

import android.text.TextUtils;

import java.util.Observable;
import java.util.Observer;

public class UpdateEventObserver implements Observer {

    @Override
    public void update(Observable observable, Object o) {
        // The payload must have as many elements as the chosen case reads, of exactly the boxed
        // types it casts to, or the cast or the index throws. A (long) cast needs a Long and an
        // (int) cast needs an Integer, so an Integer sent for a progress value throws
        // ClassCastException. A null action string makes the switch throw NullPointerException.
        Object[] data = ((Object[])o);
        String action = (String)data[0];
        switch (action) {
            case "action_start_error":
                onStartError((int)data[1]);
                break;

            case "com.qihoo.antivirus.update.action.DATA_FILE_DOWNLOAD_INI_E":
                onDataFileDownloadIni((int)data[1]);
                break;

            case "com.qihoo.antivirus.update.action.DATA_FILE_DOWNLOAD_BEGIN_E":
                onDataFileDownloadBegin();
                break;

            case "com.qihoo.antivirus.update.action.DATA_FILE_DOWNLOAD_END_E":
                onDataFileDownloadEnd();
                break;

            case "com.qihoo.antivirus.update.action.DATA_FILE_PROGRESS_E":
                // Element 1 becomes totalSize and element 2 becomes downloadedLength.
                onDataFileDownloadProgress((long)data[1], (long)data[2]);
                break;

            case "com.qihoo.antivirus.update.action.UPDATED_FILE_NOTIFY_E":
                onUpdatedFileNotify((String)data[1], (boolean)data[2]);
                break;

            case "com.qihoo.antivirus.update.action.PATCH_FILE_NOTIFY_E":
                onPatchFileNotify((String)data[1], (String)data[2], (int)data[3], (int)data[4], (int)data[5], (int)data[6]);
                break;

            case "com.qihoo.antivirus.update.action.UPDATE_CHECK_OVER_E":
                onUpdateCheckOver((String)data[1]);
                break;

            case "com.qihoo.antivirus.update.action.APP_PROGRESS_E":
                onAppProgress((long)data[1], (long)data[2]);
                break;

            case "com.qihoo.antivirus.update.action.UPDATE_OVER_E":
                // Arguments are taken out of order: element 2 becomes url, element 1 becomes
                // updateId, then elements 3 and 4 become info and cmd.
                onUpdateOver((String)data[2], (String)data[1], (String)data[3], (String)data[4]);
                break;

            case "action_complete":
                onComplete((boolean)data[1]);
                break;

            case "com.qihoo.antivirus.update.action.CONNECT_RETRY_E":
                onConnectRetry();
                break;

            case "com.qihoo.browser.update.action.ERROR_E":
            // The browser and antivirus error actions share one handler, so both use the same
            // one-character prefix code.
            case "com.qihoo.antivirus.update.action.ERROR_E":
                onError((String) data[1]);
                break;

            case "com.qihoo.antivirus.update.action.APK_PATCH_ERROR_E":
                onApkPatchError();
                break;

            case "com.qihoo.antivirus.update.action.UPDATE_NOTICE_E":
                onUpdateNotice((String)data[1], (String)data[2], (String)data[3], (String)data[4], (String)data[5]);
                break;

            case "com.qihoo.antivirus.update.action.INSTALL_NOTICE_E":
                // As with UPDATE_OVER_E, elements 1 and 2 are swapped: element 2 becomes pId and
                // element 1 becomes pName.
                onInstallNotice((String)data[2], (String)data[1], (String)data[3], (String)data[4]);
                break;
        }
    }

    // The first character selects the error source, the rest is the detail
    private void onError(String s) {
        // A null or empty string is dropped without calling any error hook.
        if (TextUtils.isEmpty(s))
            return;
        String t = s.substring(0, 1);
        // A one-character string such as "3" passes null as the detail. "2timeout" calls
        // onDataFileDownloadError("timeout"). A prefix other than 1, 2 or 3 matches no case and is
        // ignored.
        String info = s.length() == 1?null:s.substring(1);
        switch (t) {
            case "1":
                onIniDownloadError(info);
                break;

            case "2":
                onDataFileDownloadError(info);
                break;

            case "3":
                onAppDownloadError(info);
                break;
        }
    }

    public void onStartError(int code) {}

    public void onIniDownloadError(String info) {}

    protected void onDataFileDownloadError(String info) {}

    protected void onAppDownloadError(String info) {}

    public void onDataFileDownloadIni(int fileSize) {}

    public void onDataFileDownloadBegin() {}

    public void onDataFileDownloadEnd() {}

    public void onDataFileDownloadProgress(long totalSize, long downloadedLength) {}

    public void onUpdatedFileNotify(String fileName, boolean noFile) {}

    public void onPatchFileNotify(String oldPath, String tempPath, int oldFileVersion, int newFileVersion, int progress, int total) {}

    public void onUpdateCheckOver(String info) {}

    public void onAppProgress(long totalSize, long downloadedLength) {}

    public void onUpdateOver(String url, String updateId, String info, String cmd) {}

    public void onComplete(boolean success) {}

    public void onApkPatchError() {}

    public void onConnectRetry(){}

    public void onUpdateNotice(String pId, String pName, String vId, String vName, String cmd) {}

    public void onInstallNotice(String pId, String pName, String vId, String vName) {}
}
