/*
 * A command is filled in by its creator (params, file filter, direct download) and then queued
 * with start or execute; the queue in this package reads it through the package-private methods.
 * Each result broadcast passes through handleIntent. handleIntent keeps only results with this
 * command's update id, turns known actions into Object[] events for the Observable observers, and
 * ends the command through the CompletionCallback. onFailed is the other way a command ends: a
 * start error followed by a failed completion.
 */
package com.qihoo.browser.update;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.qihoo.browser.launcher.LauncherApplication;

import java.io.FileFilter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

import launcher.Logger2;
import launcher.Scheduler;
import launcher.ThreadUtils;

/**
 * One request to the update service, run by UpdateManager. Observers get each result of the
 * service as Object[] {action, args...} in the order UpdateEventObserver reads them, and at the end
 * {"action_complete", success}. As the observers' users read them: a file notice's flag is true when
 * no file came, and complete's flag is true on success.
 */
public class V5DownloadCommand extends Observable {
    private static final String ACTION_PREFIX = "com.qihoo.antivirus.update.action.";
    /** The extras of each result intent, in observer order. */
    private static final Map<String, String[]> EVENT_EXTRAS = new HashMap<>();

    static {
        // Keys are action names without ACTION_PREFIX. An action missing here is ignored by
        // handleIntent, and an empty array gives an event that holds only the action.
        EVENT_EXTRAS.put("DATA_FILE_DOWNLOAD_BEGIN_E", new String[0]);
        EVENT_EXTRAS.put("DATA_FILE_DOWNLOAD_END_E", new String[0]);
        EVENT_EXTRAS.put("DATA_FILE_PROGRESS_E", new String[]{"total", "current"});
        EVENT_EXTRAS.put("APP_PROGRESS_E", new String[]{"total", "current"});
        EVENT_EXTRAS.put("UPDATED_FILE_NOTIFY_E", new String[]{"path", "error"});
        EVENT_EXTRAS.put("UPDATE_CHECK_OVER_E", new String[]{"info"});
        EVENT_EXTRAS.put("ERROR_E", new String[]{"info"});
        EVENT_EXTRAS.put("UPDATE_OVER_E", new String[]{"updateId", "url", "info", "cmd"});
    }

    public interface CompletionCallback {
        void onFinished(boolean done);
    }

    private final int type;
    private final V5CancelChecker checker;
    /**
     * Caller parameters; getCommandArgs copies them, so the added v5up_type never enters this map.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private Pair<FileFilter, Scheduler> targetPair;
    private boolean directDownload;
    private boolean mobileAllowed;
    private String downloadUrl;
    /**
     * Taken from the first result handleIntent sees; it stays null while results arrive without an
     * id.
     */
    private String updateId;

    /**
     * type is one of UpdateTypeNames; checker may be null.
     */
    public V5DownloadCommand(int type, V5CancelChecker checker) {
        this.type = type;
        this.checker = checker;
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * Files the filter accepts are deleted from the files dir before the command runs, on the given
     * scheduler (null: the queue's own).
     */
    public void setFileFilter(FileFilter filter, Scheduler scheduler) {
        targetPair = new Pair<>(filter, scheduler);
    }

    /**
     * Makes this a plain package download from url (null: the one the last check found).
     */
    public void setDirectDownload(boolean mobileAllowed, String url) {
        this.directDownload = true;
        this.mobileAllowed = mobileAllowed;
        this.downloadUrl = url;
    }

    /** Queues the command; UI thread only. */
    public void start() {
        UpdateManager.getInstance().enqueue(this);
    }

    /** Queues the command from any thread. */
    public void execute() {
        // start must run on the UI thread, so other threads post it to the main looper, and it
        // runs later rather than before execute returns.
        if (ThreadUtils.isUiThread()) {
            start();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                start();
            }
        });
    }

    Pair<FileFilter, Scheduler> getTargetPair() {
        return targetPair;
    }

    boolean isCanceled() {
        return checker != null && checker.isCanceled(this);
    }

    void prepare() {
        if (checker != null) {
            checker.onPreUpdate(this);
        }
    }

    boolean isDirectDownload() {
        return directDownload;
    }

    boolean isMobileAllowed() {
        return mobileAllowed;
    }

    String getDownloadUrl() {
        return downloadUrl;
    }

    String getUpdateId() {
        return updateId;
    }

    Bundle getCommandArgs() {
        HashMap<String, String> all = new HashMap<>(params);
        // Set after the copy, so a caller param named v5up_type is overwritten by the type name.
        all.put("v5up_type", UpdateTypeNames.getTypeName(type));
        Bundle args = new Bundle();
        // All parameters travel as one Serializable HashMap, next to the app's files directory
        // under "dir".
        args.putSerializable("params", all);
        args.putString("dir", LauncherApplication.getInstance().getFilesDir().getAbsolutePath());
        return args;
    }

    void onSuccess() {
        Logger2.info("V5Update", "started " + UpdateTypeNames.getTypeName(type));
    }

    void onFailed(int errorCode, CompletionCallback callback) {
        notifyEvent(new Object[]{"action_start_error", errorCode});
        // Observers see the start error and then a failed completion, the same end event that a
        // service result would give.
        notifyEvent(new Object[]{"action_complete", false});
        callback.onFinished(false);
    }

    /**
     * Passes one result of the service on to the observers. The command ends with the service's
     * UPDATE_OVER, or at once when it is canceled meanwhile.
     */
    void handleIntent(Intent intent, CompletionCallback callback) {
        String id = intent.getStringExtra("updateId");
        // Example: the first result carries id a and fixes it; a later result with id b is
        // dropped, and one with no id still passes.
        if (updateId == null) {
            updateId = id;
        } else if (id != null && !id.equals(updateId)) {
            return;
        }
        if (isCanceled()) {
            // A cancel ends the command without any event to the observers, and the result that
            // just arrived is not passed on.
            callback.onFinished(false);
            return;
        }
        String action = intent.getAction();
        String[] keys = action != null && action.startsWith(ACTION_PREFIX)
                ? EVENT_EXTRAS.get(action.substring(ACTION_PREFIX.length())) : null;
        if (keys == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        Object[] event = new Object[keys.length + 1];
        event[0] = action;
        for (int i = 0; i < keys.length; i++) {
            // Values come in EVENT_EXTRAS order, with a missing extra as null. For example,
            // APP_PROGRESS_E with total 100 and current 40 gives {action, 100, 40}.
            event[i + 1] = extras != null ? extras.get(keys[i]) : null;
        }
        notifyEvent(event);
        if (action.endsWith("UPDATE_OVER_E")) {
            // A missing result extra reads as -1, so success needs an explicit 0. The callback
            // still gets true, because the service itself ended the command.
            notifyEvent(new Object[]{"action_complete", intent.getIntExtra("result", -1) == 0});
            callback.onFinished(true);
        }
    }

    private void notifyEvent(Object[] event) {
        // Observable.notifyObservers does nothing unless setChanged is called first.
        setChanged();
        notifyObservers(event);
    }
}
