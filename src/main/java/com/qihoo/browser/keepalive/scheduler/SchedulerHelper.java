/*
 * Registers and cancels the periodic job. When the job's service runs, it turns the run into a
 * broadcast inside this app.
 */
package com.qihoo.browser.keepalive.scheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import launcher.Logger2;

/**
 * The keep-alive job: a persisted periodic WorkerService job whose run sends the heartbeat
 * broadcast (PushBroadcastReceiver).
 */
public class SchedulerHelper {
    public static final int JOB_ID = 2;
    public static final String ACTION_HEARTBEAT = "com.qihoo.browser.heartbeat";
    /**
     * Fifteen minutes, 900000 ms. This is also the smallest period JobScheduler allows from API
     * 24.
     */
    private static final long PERIOD_MS = 15 * 60 * 1000L;

    public static void run(int jobId, Context context) {
        Logger2.debug("WorkerService", "heartbeat from job " + jobId);
        // setPackage limits delivery to receivers in this app.
        context.sendBroadcast(new Intent(ACTION_HEARTBEAT).setPackage(context.getPackageName()));
    }

    public static void schedule(Context context, int jobId) {
        // JobScheduler exists only from API 21; below that, nothing is scheduled.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A pending job with this id is left as it is, so repeated refreshes do not restart its
        // period.
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getId() == jobId) {
                return;
            }
        }
        // A persisted job survives a reboot and needs the RECEIVE_BOOT_COMPLETED permission.
        scheduler.schedule(new JobInfo.Builder(jobId, new ComponentName(context, WorkerService.class))
                .setPeriodic(PERIOD_MS)
                .setPersisted(true)
                .build());
    }

    public static void cancel(Context context, int jobId) {
        if (Build.VERSION.SDK_INT >= 21) {
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(jobId);
        }
    }
}
