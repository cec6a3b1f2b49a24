/*
 * Receives PluginInstaller's outcome: the installed PluginInfo, or failure.
 */
package launcher;

import com.qihoo360.replugin.model.PluginInfo;

public interface PluginInstallListener {
    void onInstallSuccess(PluginInfo info);
    void onInstallFailed();
}
