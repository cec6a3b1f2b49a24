/*
 * Schedules a weather refresh every two hours for the whole process through a single shared
 * instance. The Timer thread fires a task that posts the refresh to the main looper, so
 * WeatherManager.refreshWeather runs on the main thread. startSchedule does nothing while a
 * schedule is active, and stopSchedule cancels and discards the Timer, as does a memory trim at
 * level 4. After a stop, a later start builds a new Timer.
 */
package launcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.browser.memory.MemoryMonitor;

import java.util.Timer;
import java.util.TimerTask;

public class WeatherTimer {
    private Context context;
    private Handler handler;
    private Timer timer;
    private static WeatherTimer instance;

    /**
     * Read and written only under the class lock in startSchedule and stopSchedule.
     */
    private volatile boolean scheduled;

    private WeatherTimer(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        registerMemoryListener();
    }

    // stops the weather timer when the memory monitor reports trim level 4
    private void registerMemoryListener() {
        MemoryMonitor.register(new MemoryMonitor.MemoryTrimCallback() {
            @Override
            public void onTrimMemory(int level) {
                if (level == 4) {
                    stopSchedule();
                }
            }
        });
    }

    public static WeatherTimer getInstance(Context context) {
        if (null == instance) {
            synchronized (WeatherTimer.class) {
                // Double-checked creation: only the context from the first call is kept, and later
                // contexts are ignored.
                if (null == instance) {
                    instance = new WeatherTimer(context);
                }
            }
        }
        return instance;
    }

    public void startSchedule() {

        synchronized (WeatherTimer.class) {
            if (scheduled) { // already started
                return;
            }
            if (timer == null) {
                // A cancelled Timer cannot schedule again, which is why stopSchedule sets it to
                // null and a fresh one is created here.
                timer = new Timer();
            }
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    if (handler != null) {
                        // Moves the refresh off the Timer thread onto the main thread after a 10
                        // ms delay.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WeatherManager.getInstance().refreshWeather(context);
                            }
                        }, 10);
                    }
                }
            };
            // 7,200,000 ms is two hours; the first refresh comes after two hours, not immediately.
            timer.schedule(tt, 7200000L, 7200000L);
            scheduled = true;
        }
    }

    public void stopSchedule() {
        try {
            // Uses the same class lock as startSchedule, so a start and a stop cannot interleave;
            // scheduled is reset only when a timer existed.
            synchronized (WeatherTimer.class) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                    scheduled = false;
                }
            }
        } catch (Exception e) {
            Logger2.error("GetWeatherSchedule", e.getMessage());
        }


    }
}
