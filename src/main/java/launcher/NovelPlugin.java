/*
 * Singleton plugin for "novelx" (package "com.qh.mse.browserreader"). It decides which intents it
 * claims and launches the reader's splash activity. handleIntent accepts a SHORTCUT2 intent with
 * no data and type "novel", or a MAIN or SHORTCUT2 intent whose data string exactly equals one of
 * the two stored URLs. Every dispatch copies the incoming intent, points it at the sub-detail URL
 * and hands it to launchOrDownload.
 */
package launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qh.mse.R;
import com.qihoo.browser.plugin.AppContextHolder;
import com.qihoo.browser.plugin.BasePlugin;
import com.qihoo.browser.plugin.download.PluginDownloadItem;

public class NovelPlugin extends BasePlugin {
    /**
     * `handleIntent` compares intent data against these strings exactly, so any extra parameter fails
     * the match.
     */
    private static final String NOVEL_URL = "http://ebooks.example/ebook/top/?src=llq";
    private static final String SUB_DETAIL_URL = "https://books.example/mbook/index.php?m=MBook&c=Index&a=recommend&src=llq";

    private static NovelPlugin instance = new NovelPlugin();

    /**
     * The title is read from app resources while the singleton is built, so
     * AppContextHolder.appContext must be set before this class is first used.
     */
    private PluginDownloadItem pluginItem = new AutoUpdatePluginItem(
            AppContextHolder.appContext.getResources().getString(R.string.plugin_novel_title),
            R.drawable.novel_icon,
            "试试网页阅读"
    );

    public static NovelPlugin getInstance() {
        return instance;
    }

    private NovelPlugin() {
        super("novelx", "com.qh.mse.browserreader");
    }

    @Override
    public PluginDownloadItem getPluginItem() {
        return pluginItem;
    }

    @Override
    protected boolean dispatchByState(int state, Context context, Intent intent) {
        // Copying the intent leaves the caller's intent untouched while its data and target class
        // are replaced.
        Intent i = new Intent(intent);
        i.setData(Uri.parse(SUB_DETAIL_URL));
        i.setClassName(getPackageName(), "com.qihoo.browserreader.activity.SplashActivity");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The state argument is not read, so every state leads to the same launch.
        return launchOrDownload(context, i, SUB_DETAIL_URL);
    }

    @Override
    protected boolean canHandleNow(Context context, Intent intent) {
        // Because dispatchByState ignores the state, the value passed has no effect on the result.
        return dispatchByState(2, context, intent);
    }

    @Override
    public boolean handleIntent(Context context, Intent intent) {
        final String action = intent.getAction();
        // getType is the MIME type set on the intent, compared exactly against "novel".
        if("com.qihoo.browser.action.SHORTCUT2".equals(action)&&intent.getData()==null&&"novel".equals(intent.getType())){
            return true;
        }
        if (("android.intent.action.MAIN".equals(action) || "com.qihoo.browser.action.SHORTCUT2".equals(action))
                && NOVEL_URL.equals(intent.getDataString())) {
            return true;
        }
        if (("android.intent.action.MAIN".equals(action) || "com.qihoo.browser.action.SHORTCUT2".equals(action))
                && SUB_DETAIL_URL.equals(intent.getDataString())) {
            return true;
        }
        return false;
    }

    /**
     * Any result of launchOrDownload is discarded here.
     */
    public void launchInstalledPlugin(Context context, Intent intent, String url) {
        launchOrDownload(context, intent, url);
    }

}
