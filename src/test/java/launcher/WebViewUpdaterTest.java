/*
 * Walks the web view kernel through install, update and cleanup. A fake native library dir with a
 * bundled kernel is installed into the web view root. The update task is then scheduled on a
 * recording executor, and its captured task is run against a server that offers a zip with a newer
 * kernel. The test checks that the new version is saved and announced to another service with its
 * APK path, that the zip is deleted, and that cleanup removes the old version's directory.
 */
package launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qihoo.browser.update.V5TestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewUpdaterTest {
    @Rule
    public final V5TestServer server = new V5TestServer();
    private final Application app = RuntimeEnvironment.getApplication();

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void installsBundledKernelThenUpdatesItAndDropsTheOldOne() throws Exception {
        File libDir = new File(app.getCacheDir(), "lib");
        write(new File(libDir, "libqwv_2.0.0.1.so"), "kernel 2.0.0.1");
        write(new File(libDir, "libqihoowebview.so"), "lib 1");
        write(new File(libDir, "libqihoowebview_plat_support.so"), "support 1");
        // Points the app's native library dir at the fake folder so that installPreinstalled finds
        // these files.
        app.getApplicationInfo().nativeLibraryDir = libDir.getPath();
        File root = WebViewPackage.getWebViewRootDir(app);

        WebViewUpdater.installPreinstalled(app);
        assertEquals("2.0.0.1", WebViewPackage.fromSavedVersion(root).getVersion());
        // The library is copied to <version>/lib/armeabi-v7a under the root.
        assertArrayEquals("lib 1".getBytes("UTF-8"),
                Files.readAllBytes(new File(root, "2.0.0.1/lib/armeabi-v7a/libqihoowebview.so").toPath()));

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String name : new String[]{"libqwv_2.0.0.2.so", "libqihoowebview.so"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write((name + " 2").getBytes("UTF-8"));
            }
        }
        server.put("qhwv_kernel.zip", zip.toByteArray());
        // The zip is offered only when the query's qwv_ver is the installed 2.0.0.1. Any other
        // version gets null.
        server.answer(q -> "2.0.0.1".equals(q.get("qwv_ver"))
                ? "{\"files\":[{\"name\":\"qhwv_kernel.zip\",\"url\":\"/files/qhwv_kernel.zip\"}]}" : null);
        // The recording executor keeps the task, the initial delay and the period instead of
        // running anything, so the test runs the task by hand.
        V5TestServer.RecordingExecutor executor = new V5TestServer.RecordingExecutor();
        new WebViewUpdateTask(app, executor, ExecutorHolder.getInstance(), new WebViewIntervalPref()).schedule();
        // Last check just now (see V5TestServer), no interval set: the default day, then 30 s.
        assertEquals(24 * 60 * 60 * 1000L, executor.periodMs);
        // With a period of 86,400,000 ms, the initial delay must lie above 86,400,000 and at most
        // 86,430,000.
        assertTrue(executor.initialDelayMs > executor.periodMs && executor.initialDelayMs <= executor.periodMs + 30000);

        executor.task.run();
        // Waits until the updater has sent something to another service, which is taken as the end
        // of the update.
        server.pump(() -> !server.otherServices.isEmpty());
        WebViewPackage updated = WebViewPackage.fromSavedVersion(root);
        assertEquals("2.0.0.2", updated.getVersion());
        assertEquals(updated.getApkFile().getPath(), server.otherServices.get(0).getStringExtra("apk"));
        // The downloaded zip is removed from the files dir once the update is done.
        assertFalse(new File(app.getFilesDir(), "qhwv_kernel.zip").exists());

        WebViewUpdater.cleanupOldVersions(app);
        assertFalse(new File(root, "2.0.0.1").exists());
        assertTrue(updated.isInstalled());
    }
}
