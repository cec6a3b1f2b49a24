/*
 * Posts tasks to a Handler bound to the main Looper, so every task, delayed or not, runs on the
 * main thread.
 */
package launcher;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor implements MainScheduler {
    private final Handler mainHandler;

    public MainThreadExecutor() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void execute(Runnable task) {
        mainHandler.post(task);
    }

    @Override
    public void executeDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }
}
