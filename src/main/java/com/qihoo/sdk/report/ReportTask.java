/*
 * Subclasses implement runTask and the executor calls run, which logs any Throwable under the tag
 * ReportTask before deciding whether to report it.
 */
package com.qihoo.sdk.report;

import com.qihoo.sdk.report.common.Logger;
import com.qihoo.sdk.report.config.ContextHolder;
import com.qihoo.sdk.report.error.ErrorReporter;

/**
 * A unit of work on the stats executor. A failure never leaves run(); with reportFailure set it is
 * also sent as an SDK error report.
 */
public abstract class ReportTask implements Runnable {
    /**
     * Chooses whether a failure of this task is also passed to ErrorReporter.
     */
    private final boolean reportFailure;

    public ReportTask(boolean reportFailure) {
        this.reportFailure = reportFailure;
    }

    public abstract void runTask();

    @Override
    public void run() {
        try {
            runTask();
        } catch (Throwable e) {
            Logger.error("ReportTask", "", e);
            // Reporting needs the context that ContextHolder keeps; without one the failure is
            // only logged.
            if (reportFailure && ContextHolder.getContext() != null) {
                ErrorReporter.report(ContextHolder.getContext(), Logger.getStackTraceString(e), "dcsdk", 2);
            }
        }
    }
}
