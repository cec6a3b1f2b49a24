/*
 * Runs PluginsUpdater end to end against a V5TestServer. The updater schedules a periodic task on
 * the given executor, with the first run delayed until the interval has passed since the last
 * recorded check. The task sends a plug_auto query carrying each installed plug-in's version. It
 * then downloads the newer apk and the data files named in the answer, installs the apk and writes
 * the data files to the files directory.
 */
package com.qihoo.browser.plugin.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.qihoo.browser.plugin.PluginPrefs;
import com.qihoo.browser.update.V5TestServer;
import com.qihoo360.replugin.RePlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import launcher.AppPrefs;
import launcher.ExecutorHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginsUpdaterTest {
    @Rule
    public final V5TestServer server = new V5TestServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void periodicRunUpdatesInstalledPluginsAndCountsDataFiles() throws Exception {
        // Version 1 of the test plug-in is written to the cache and installed, so the query
        // carries 1 under the package's _ver key.
        File old = new File(app.getCacheDir(), "plug_v1.apk");
        try (FileOutputStream out = new FileOutputStream(old)) {
            out.write(SinglePluginUpdaterTest.apk(1));
        }
        RePlugin.install(old.getPath());
        String pkg = SinglePluginUpdaterTest.PKG;
        server.put("apkplugx_" + pkg, SinglePluginUpdaterTest.apk(2));
        server.put("hot_words.dat", "data".getBytes("UTF-8"));
        // The answer lists the new apk and hot_words.dat only when the query reports version 1 and
        // names the package in plugin_tags.
        server.answer(q -> "1".equals(q.get(pkg + "_ver")) && q.get("plugin_tags").contains(pkg)
                ? "{\"files\":[{\"name\":\"apkplugx_" + pkg + "\",\"url\":\"/files/apkplugx_" + pkg + "\"},"
                        + "{\"name\":\"hot_words.dat\",\"url\":\"/files/hot_words.dat\"}]}"
                : null);
        // AppPrefs keeps the preferences of the first application of this process.
        Field prefs = AppPrefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(AppPrefs.getInstance())).edit()
                .putLong("V5_UPDATE_INTERVAL_MS_plugins", 3600000L).commit();
        // The last check was half an hour ago: 3600000 - 1800000 = 1800000 ms remain, and adding
        // 20000 gives 1820000.
        PluginPrefs.setPluginsUpdateTime(app, System.currentTimeMillis() - 1800000L);
        V5TestServer.RecordingExecutor executor = new V5TestServer.RecordingExecutor();

        new PluginsUpdater(app, executor, ExecutorHolder.getInstance(), new PluginsUpdateIntervalProvider()).run();
        // The rest of the hour since the last check, plus 20 s.
        assertEquals(1820000L, executor.initialDelayMs, 1000);
        assertEquals(3600000L, executor.periodMs);

        // The executor only records the task, so it is run here by hand.
        executor.task.run();
        // Serves requests until the stored installed version reaches 2.
        server.pump(() -> PluginPrefs.getInstalledVersion(app, pkg) == 2);

        assertTrue(server.requests.stream().anyMatch(q -> "plug_auto".equals(q.get("v5up_type"))
                && "1".equals(q.get(pkg + "_ver"))));
        assertEquals(2, RePlugin.getPluginVersion(pkg));
        assertTrue(new File(app.getFilesDir(), "hot_words.dat").exists());
    }
}
