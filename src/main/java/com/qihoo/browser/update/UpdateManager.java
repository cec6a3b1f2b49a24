/*
 * Runs queued V5DownloadCommand objects one at a time, as a single shared instance. enqueue must
 * be called on the UI thread; it queues the command and starts it unless one is already running or
 * a retry is pending. runNext takes the next command, prepares it, tells the current listener and
 * can first delete old files on another scheduler. startCurrentUpdate then either starts an APK
 * download or calls UpdateCommand.startUpdate. A command is finished only through a
 * CompletionCallback, from onFailed or from handleIntent in onIntentReceived. That callback clears
 * currentCommand and runs the next command 2 seconds later.
 */
package com.qihoo.browser.update;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.qihoo.antivirus.update.UpdateCommand;
import com.qihoo.browser.launcher.LauncherApplication;
import com.qihoo.browser.util.SystemInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;

import launcher.ExecutorSet;
import launcher.Function;
import launcher.Logger;
import launcher.Logger2;
import launcher.CompletionCallback;
import launcher.Scheduler;
import launcher.Single;
import launcher.ThreadUtils;

public class UpdateManager {

    private static final UpdateManager instance = new UpdateManager();

    /**
     * Commands waiting to run, in FIFO order. They are read and changed on the UI thread in
     * enqueue and in callbacks posted to mainScheduler.
     */
    private LinkedList<V5DownloadCommand> pendingCommands = new LinkedList<>();

    private final Scheduler mainScheduler;

    private final Scheduler callbackExecutor;

    /**
     * The command now in progress; non-null means the queue must not advance.
     */
    private V5DownloadCommand currentCommand = null;

    /**
     * True during the 2-second gap after a command ends, so that enqueue does not start another
     * one early.
     */
    private boolean retryScheduled = false;

    private final Context context;

    private final String versionName;

    private UpdateManager() {
        context = LauncherApplication.getInstance();
        ExecutorSet executorSet = LauncherApplication.getInstance().getExecutorSet();

        mainScheduler = executorSet.getMainScheduler();
        // A serial scheduler, used by default for old-file cleanup when the command gives no
        // scheduler of its own.
        callbackExecutor = executorSet.newSerialScheduler();
        versionName = SystemInfo.getVersionName();
    }

    public static UpdateManager getInstance() {
        return instance;
    }

    public Scheduler getCallbackExecutor() {
        return callbackExecutor;
    }

    void enqueue(V5DownloadCommand command) {
        if (!ThreadUtils.isUiThread()) {
            throw new RuntimeException("startUpdate must running on ui thread.");
        }
        pendingCommands.add(command);

        // While a command runs or a retry is pending, the new command just waits; the retry or
        // finish path will poll it later.
        if (currentCommand != null || retryScheduled) {
            return;
        }
        runNext();
    }

    private void removeOldFiles(FileFilter filter) {
        try {
            // listFiles can return null, which makes the loop throw; the empty catch swallows that
            // and any delete failure, so cleanup never blocks the update.
            File[] files = context.getFilesDir().listFiles(filter);
            for (File file : files) {
                // Directories and files whose names end in ".timestamp" are kept, even if the
                // filter matches them.
                if (!file.isFile() || file.getName().endsWith(".timestamp")) {
                    continue;
                }
                Logger.verbose("V5Update", "remove %s", file.getPath());
                file.delete();
            }
        } catch (Exception ignore) {
        }
    }

    private void scheduleRetry() {
        retryScheduled = true;
        mainScheduler.executeDelayed(new Runnable() {
            @Override
            public void run() {
                retryScheduled = false;
                runNext();
            }
        }, 2 * 1000);
    }

    private void runNext() {
        if (currentCommand != null) {
            Logger2.info("V5Update", "UpdateManager: update running");
            return;
        }
        currentCommand = pendingCommands.poll();

        if (currentCommand == null) {
            Logger2.info("V5Update", "UpdateManager: no more update command");
            return;
        }

        // A canceled command is dropped, and the next command is tried after the retry delay
        // instead of at once.
        if (currentCommand.isCanceled()) {
            Logger2.info("V5Update", "UpdateManager: command canceled.");
            currentCommand = null;
            scheduleRetry();
            return;
        }
        currentCommand.prepare();

        if ( UpdateListenerHolder.getCurrentListener() != null) {
            UpdateListenerHolder.getCurrentListener().onCommandStart(currentCommand);
        }

        Pair<FileFilter, Scheduler> pair = currentCommand.getTargetPair();
        // With no cleanup filter the update starts right away on the calling thread.
        if (pair == null || pair.first == null) {
            startCurrentUpdate();
            return;
        }

        final Scheduler scheduler;
        if (pair.second != null) {
            scheduler = pair.second;
        } else {
            scheduler = callbackExecutor;
        }
        // Clean up old files on the chosen scheduler, then start the update on the main scheduler
        Single.just(pair.first).
                map(new Function<FileFilter, Boolean>() {
                    @Override
                    public Boolean apply(FileFilter fileFilter) {
                        removeOldFiles(fileFilter);
                        return true;
                    }
                }).subscribeOn(scheduler).observeOn(mainScheduler).
                subscribe(new CompletionCallback<Boolean>() {
                    @Override
                    protected void onComplete(Boolean aBoolean, Throwable throwable) {
                        startCurrentUpdate();
                    }
                });

    }

    private void startCurrentUpdate() {
        if (currentCommand == null) {
            return;
        }

        // A direct download never calls onSuccess or onFailed here, so the command stays current
        // until an intent callback finishes it.
        if (currentCommand.isDirectDownload()) {
            startDownload(currentCommand.isMobileAllowed(), currentCommand.getDownloadUrl());
        } else {
            // Stays at -1 if startUpdate throws, so an exception is treated as a non-zero failure
            // code.
            int errorCode = -1;
            try {
                errorCode = UpdateCommand.startUpdate(context, 3, versionName,
                        currentCommand.getCommandArgs());
            } catch (Exception ignore) {
            }

            // On success currentCommand stays set; the queue moves on only when handleIntent later
            // calls its callback.
            if (errorCode == 0) {
                currentCommand.onSuccess();
            } else {
                currentCommand.onFailed(errorCode, new V5DownloadCommand.CompletionCallback() {
                    @Override
                    public void onFinished(boolean done) {
                        currentCommand = null;
                        scheduleRetry();
                    }
                });
            }
        }
    }

    public void stopUpdate(String updateId, int reason) {
        UpdateCommand.stopUpdate(context, updateId, reason);
    }

    private void startDownload(boolean mobileAllowed, String url) {
        if (url != null) {
            UpdateCommand.startDownLoadApk(context, mobileAllowed, url);
        } else {
            UpdateCommand.startDownLoadApk(context, mobileAllowed);
        }
    }

    void onIntentReceived(Intent intent) {
        // Intents that arrive while no command is current are only logged and dropped.
        if (currentCommand == null) {
            Logger.verbose("V5Update", "CurCmd null");
            return;
        }
        currentCommand.handleIntent(intent, new V5DownloadCommand.CompletionCallback() {
            @Override
            public void onFinished(boolean done) {
                if (UpdateManager.this.currentCommand != null) {
                    // The running update is stopped with reason 0 before the command is cleared,
                    // so the next command does not overlap it.
                    stopUpdate(currentCommand.getUpdateId(), 0);
                }
                UpdateManager.this.currentCommand = null;
                scheduleRetry();
            }
        });
    }

}
