package launcher;

import android.content.Context;

import com.qihoo360.replugin.RePlugin;

/**
 * Loads the browser plug-in's code in the background when it is installed but not yet loaded, so
 * the next launch finds it ready.
 */
public class PluginPreloadTask {
    private final Context context;

    public PluginPreloadTask(Context context) {
        this.context = context;
    }

    public void start() {
        ExecutorHolder.getInstance().getBackgroundScheduler().execute(new Runnable() {
            @Override
            public void run() {
                if (RePlugin.isPluginInstalled("solrador") && !RePlugin.isPluginDexExtracted("solrador")) {
                    boolean loaded = RePlugin.preload("solrador");
                    Logger2.info("PluginPreload", "preload solrador: " + loaded);
                }
            }
        });
    }
}
