/*
 * Callbacks for a plugin download and install cycle: start, progress, success or failure with a
 * code and message, no update, completion result and install outcome.
 */
package launcher;

import com.qihoo360.replugin.model.PluginInfo;

public interface PluginDownloadListener {
    void onDownloadStart();
    void onDownloading();
    void onDownloadSuccess();
    void onDownloadFailed(int code, String msg);
    void onDownloadNoUpdate();
    void onDownloadComplete(boolean result);
    void onInstallSuccess(PluginInfo info);
    void onInstallError();
    void onDownloadProgress(long progress, long total);
}
