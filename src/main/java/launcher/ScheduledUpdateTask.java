package launcher;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Once a day puts the preinstalled WebView kernel back when no installed version is saved
 * (deleted by a cleanup or by the person clearing data).
 */
public class ScheduledUpdateTask implements Runnable {
    private static final long INTERVAL_HOURS = 24;

    private final Context context;
    private final ScheduledExecutorService executor;

    public ScheduledUpdateTask(Context context, ScheduledExecutorService executor) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.executor = executor;
    }

    @Override
    public void run() {
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    if (WebViewPackage.fromSavedVersion(WebViewPackage.getWebViewRootDir(context)) == null) {
                        WebViewUpdater.installPreinstalled(context);
                    }
                } catch (Throwable e) {
                    Logger2.error("ScheduledUpdate", "webview check", e);
                }
            }
        }, INTERVAL_HOURS, INTERVAL_HOURS, TimeUnit.HOURS);
    }
}
