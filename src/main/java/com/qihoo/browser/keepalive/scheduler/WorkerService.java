/*
 * Job service run by JobScheduler on API 21 and later. Each started job passes its id to
 * runScheduler, which forwards ids other than 1 to SchedulerHelper and then calls startWork.
 * startWork is an empty hook that onCreate also calls.
 */
package com.qihoo.browser.keepalive.scheduler;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import launcher.Logger2;

@TargetApi(21)
public class WorkerService extends JobService {
    public void runScheduler(int jobId) {
        // Job id 1 only logs and calls startWork. Any other id, for example 2, is first passed to
        // SchedulerHelper.run with the application context.
        if (jobId != 1) {
            SchedulerHelper.run(jobId, getApplicationContext());
        }
        Logger2.debug("WorkerService", "当前SCHEDULER运行方式:" + jobId);
        startWork();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.debug("WorkerService", "WorkerService -- onCreate");
        try {
            startWork();
        } catch (Throwable ignore) {
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Logger2.debug("WorkerService", "---WorkerService onStartJob---");
        // Anything thrown by the scheduler path is swallowed, so the job callback always returns
        // normally.
        try {
            runScheduler(jobParameters.getJobId());
        } catch (Throwable ignore) {

        }

        // Returning false tells JobScheduler the work finished on this thread, so the job ends at
        // once and no jobFinished call is needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Logger2.debug("WorkerService", "---WorkerService onStopJob---");
        // Returning false asks JobScheduler not to reschedule the job after it is stopped.
        return false;
    }

    private void startWork() {
    }

}
