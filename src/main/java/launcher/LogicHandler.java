/*
 * Runs posted work on one lazily started background thread. The first call creates a max-priority
 * HandlerThread and a Handler on its looper, and later calls reuse them, so tasks run one at a
 * time in posting order.
 */
package launcher;

import android.os.Handler;
import android.os.HandlerThread;

// 逻辑消息处理线程
public class LogicHandler {

    private static final Object lock = new Object();
    private static volatile Handler handler;

    private static Handler getHandler() {
        // Double-checked locking; volatile makes the handler written under the lock visible to
        // other threads.
        if (handler == null) {
            synchronized (lock) {
                if (handler == null) {
                    HandlerThread thread = new HandlerThread("QB-LogicThread");
                    thread.setPriority(Thread.MAX_PRIORITY);
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }

        return handler;
    }

    public static boolean post(Runnable runnable) {
        return getHandler().post(runnable);
    }

    public static boolean postDelayed(Runnable runnable, long delayMillis) {
        return getHandler().postDelayed(runnable, delayMillis);
    }
}
