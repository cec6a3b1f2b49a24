/*
 * Ties a plugin package to the MIME types it can view. resolveUrl maps a file name to one of those
 * types, and isAvailable asks RePlugin whether the package is installed. startLoading opens the
 * file in the plugin with an ACTION_VIEW intent. The target activity is found by reading the
 * installed plugin's archive each time a file is opened.
 */
package launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.MimeTypeMap;

import com.qihoo.browser.plugin.AppContextHolder;
import com.qihoo.browser.plugin.PluginNameMapper;
import com.qihoo.browser.plugin.download.PluginDownloadItem;
import com.qihoo.browser.plugin.download.V5PluginDownloadItem;
import com.qihoo.browser.plugin.loading.LoadingFileInfo;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.util.List;

/**
 * A document viewer plugin (pdf, office) for the MIME types it opens. It is downloaded on demand,
 * and the file is shown in the first activity of the installed plugin.
 */
public class DocumentPluginDelegate implements PluginDelegate {
    private final String packageName;
    private final List<String> mimeTypes;
    private final V5PluginDownloadItem downloadItem;

    public DocumentPluginDelegate(String packageName, String title, List<String> mimeTypes) {
        this.packageName = packageName;
        this.mimeTypes = mimeTypes;
        // The download item carries the plugin name that PluginNameMapper gives for this package,
        // plus the given title.
        downloadItem = new V5PluginDownloadItem(packageName, PluginNameMapper.getPluginName(packageName));
        downloadItem.setPluginTitle(title);
    }

    @Override
    public boolean isAvailable() {
        return RePlugin.isPluginInstalled(packageName);
    }

    @Override
    public List<String> getUrlList() {
        return mimeTypes;
    }

    @Override
    public String resolveUrl(String url) {
        // A file name resolves to the MIME type of its extension, the key this plugin is registered under.
        int dot = url.lastIndexOf('.');
        // Only the text after the last dot counts, and it is lowercased: "Report.PDF" gives "pdf"
        // and then "application/pdf". A name with no dot, or a query after the extension such as
        // "a.pdf?x=1", finds no matching type and returns null.
        String mimeType = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(url.substring(dot + 1).toLowerCase());
        return mimeTypes.contains(mimeType) ? mimeType : null;
    }

    @Override
    public PluginDownloadItem getDownloadItem() {
        return downloadItem;
    }

    @Override
    public boolean startLoading(Activity context, LoadingFileInfo fileInfo) {
        String activityName = getViewerActivity();
        if (activityName == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileInfo.getUri(), fileInfo.getMimeType());
        // Lets the plugin's activity read a content URI owned by the host, for this one intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return RePlugin.startActivity(context, intent, packageName, activityName);
    }

    /**
     * Reads the plugin's stored archive with activity info and takes the first activity listed, so
     * that activity must be the viewer. Returns null when the plugin is unknown or declares no
     * activities, and startLoading then returns false.
     */
    private String getViewerActivity() {
        PluginInfo info = RePlugin.getPluginInfo(packageName);
        if (info == null) {
            return null;
        }
        PackageInfo pi = AppContextHolder.appContext.getPackageManager()
                .getPackageArchiveInfo(info.getPath(), PackageManager.GET_ACTIVITIES);
        if (pi == null || pi.activities == null || pi.activities.length == 0) {
            return null;
        }
        return pi.activities[0].name;
    }
}
