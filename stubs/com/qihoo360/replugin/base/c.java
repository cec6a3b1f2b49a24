// Stand-in for the plug-in framework (RePlugin host library): its thread helper (runs a call on the main thread).
package com.qihoo360.replugin.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class c {
    /** Runs the call on the main thread and waits at most timeoutMs for its result. */
    public static <T> T a(Callable<T> call, int timeoutMs) throws Throwable {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return call.call();
        }
        FutureTask<T> task = new FutureTask<>(call);
        new Handler(Looper.getMainLooper()).post(task);
        return task.get(timeoutMs, TimeUnit.MILLISECONDS);
    }
}
