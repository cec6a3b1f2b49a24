/*
 * Contract for plugins that answer intents. canHandle tests an intent, and handleIntent and
 * handleIntentWithData return whether it was taken, the latter with origin and source strings.
 * getPluginItem supplies a non-null download item.
 */
package launcher;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.qihoo.browser.plugin.download.PluginDownloadItem;

public interface PluginIntentHandler {
    boolean canHandle(Context context, Intent intent);
    boolean handleIntent(Context context, Intent intent);
    boolean handleIntentWithData(Context context, Intent intent, String origin, String from);
    @NonNull
    PluginDownloadItem getPluginItem();
}
