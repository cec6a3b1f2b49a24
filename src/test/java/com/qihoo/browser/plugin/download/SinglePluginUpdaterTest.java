/*
 * Checks single-plug-in downloads through PluginDownloadMng against a V5TestServer. downloadPlugin
 * sends a plug_fetch query naming the package. The item from V5PluginDownloadMng.get reports each
 * stage to its listener, here a recorder of stage names, through download, progress and install.
 * Afterwards RePlugin and PluginPrefs both hold the new version. A cancel right after the request
 * stops the item after its start, and an answer with an empty files list reports no update.
 */
package com.qihoo.browser.plugin.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.browser.plugin.PluginPrefs;
import com.qihoo.browser.update.V5TestServer;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import launcher.PluginDownloadListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SinglePluginUpdaterTest {
    /**
     * Package of the test plug-in in the update resources; PluginsUpdaterTest reuses it.
     */
    static final String PKG = "com.example.updplug";
    @Rule
    public final V5TestServer server = new V5TestServer();

    /**
     * Reads the test apk of the given version from the classpath under /update.
     */
    static byte[] apk(int version) throws Exception {
        try (InputStream in = SinglePluginUpdaterTest.class.getResourceAsStream("/update/plug_v" + version + ".apk")) {
            return in.readAllBytes();
        }
    }

    /** Records the stages an item reports. */
    static class Stages implements PluginDownloadListener {
        /**
         * Stage names in the order the item reported them; the tests compare this list directly.
         */
        final List<String> stages = new ArrayList<>();

        public void onDownloadStart() { stages.add("start"); }
        public void onDownloading() { stages.add("downloading"); }
        public void onDownloadSuccess() { stages.add("downloaded"); }
        public void onDownloadFailed(int code, String msg) { stages.add("failed"); }
        public void onDownloadNoUpdate() { stages.add("no update"); }
        /**
         * Not recorded, so the exact-list assertions do not depend on it.
         */
        public void onDownloadComplete(boolean result) { }
        public void onInstallSuccess(PluginInfo info) { stages.add("installed " + info.getVersion()); }
        public void onInstallError() { stages.add("install error"); }
        public void onDownloadProgress(long progress, long total) {
            // Only the final progress call is kept, so the list does not depend on how many chunks
            // the download took.
            if (progress == total) {
                stages.add("progress " + progress);
            }
        }
    }

    @Test
    public void requestedPluginIsDownloadedAndInstalled() throws Exception {
        server.put("apkplugx_" + PKG, apk(2));
        server.answer(q -> PKG.equals(q.get("fetch_pn"))
                ? "{\"files\":[{\"name\":\"apkplugx_" + PKG + "\",\"url\":\"/files/apkplugx_" + PKG + "\"}]}"
                : null);
        // The item is fetched before downloadPlugin so the listener is in place for the first
        // stage.
        PluginDownloadItem item = V5PluginDownloadMng.get(PKG, "updplug");
        Stages stages = new Stages();
        item.setListener(stages);

        PluginDownloadMng.getInstance().downloadPlugin(PKG, "updplug");
        // Either outcome ends the wait.
        server.pump(() -> stages.stages.contains("installed 2") || stages.stages.contains("failed"));

        assertTrue(server.requests.stream().anyMatch(q -> "plug_fetch".equals(q.get("v5up_type"))
                && PKG.equals(q.get("fetch_pn"))));
        assertTrue(stages.stages.toString(), stages.stages.containsAll(
                Arrays.asList("progress " + apk(2).length, "downloaded", "installed 2")));
        assertEquals(2, RePlugin.getPluginVersion(PKG));
        assertEquals(2, PluginPrefs.getInstalledVersion(RuntimeEnvironment.getApplication(), PKG));
    }

    @Test
    public void canceledDownloadStopsAtTheFirstResultAndInstallsNothing() throws Exception {
        server.put("apkplugx_" + PKG, apk(2));
        // This answer ignores the query and always lists the file, so only the cancel keeps the
        // plug-in from being installed.
        server.answer(q -> "{\"files\":[{\"name\":\"apkplugx_" + PKG + "\",\"url\":\"/files/apkplugx_" + PKG + "\"}]}");
        PluginDownloadItem item = V5PluginDownloadMng.get(PKG, "updplug");
        Stages stages = new Stages();
        item.setListener(stages);

        PluginDownloadMng.getInstance().downloadPlugin(PKG, "updplug");
        // Cancel comes right after the request and before the server is pumped, so nothing after
        // start is reported.
        item.cancel();
        server.pump(() -> !item.isDownloading());

        assertEquals(Arrays.asList("start"), stages.stages);
        // -1 means no version of the package is installed.
        assertEquals(-1, RePlugin.getPluginVersion(PKG));
    }

    @Test
    public void answerWithoutFilesMeansNoUpdate() throws Exception {
        // An empty files list is the no-update answer.
        server.answer(q -> "{\"files\":[]}");
        PluginDownloadItem item = V5PluginDownloadMng.get("com.example.other", "other");
        Stages stages = new Stages();
        item.setListener(stages);

        PluginDownloadMng.getInstance().downloadPlugin("com.example.other", "other");
        // Waits for two stages: start, and the outcome of the answer.
        server.pump(() -> stages.stages.size() >= 2);

        assertEquals(Arrays.asList("start", "no update"), stages.stages);
    }
}
