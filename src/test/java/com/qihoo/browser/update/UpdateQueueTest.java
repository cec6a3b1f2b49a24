/*
 * Robolectric tests of the update command queue against V5TestServer. Commands started back to
 * back run one at a time, and each sends its index request and reports files and completion to its
 * observer. A canceled command is skipped, and old plug-in files are removed before the next
 * command runs. command builds a V5DownloadCommand whose observer writes into the server's log, so
 * one list records server requests and app callbacks in order. own drops the periodic-update
 * entries before the comparison.
 */
package com.qihoo.browser.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateQueueTest {
    @Rule
    public final V5TestServer server = new V5TestServer();
    private final Application app = RuntimeEnvironment.getApplication();

    private V5DownloadCommand command(int type, String name, V5CancelChecker checker) {
        final V5DownloadCommand command = new V5DownloadCommand(type, checker);
        command.putParam("fetch_pn", name);
        // Only files whose names start with apkplugx_ pass this filter.
        command.setFileFilter(new PrefixFileFilter("apkplugx_"), null);
        command.addObserver(new UpdateEventObserver() {
            @Override
            public void onIniDownloadError(String info) {
                server.log.add("error " + name);
            }

            @Override
            public void onUpdatedFileNotify(String path, boolean noFile) {
                // When noFile is set the entry reads file null, which the first test expects for
                // b, whose answer lists no files.
                server.log.add("file " + (noFile ? null : new File(path).getName()));
            }

            @Override
            public void onComplete(boolean success) {
                server.log.add("complete " + name + " " + success);
            }
        });
        return command;
    }

    @Test
    public void commandsRunOneAfterAnotherAndDeliverTheirFiles() throws Exception {
        server.put("apkplugx_a", "plug-in a".getBytes("UTF-8"));
        // The answer carries the md5 of exactly the bytes served, so the file entry and the
        // download agree.
        String md5 = launcher.Md5Utils.md5Hex("plug-in a");
        // Only command a is given a file entry; every other request, b included, gets an empty
        // list.
        server.answer(q -> "a".equals(q.get("fetch_pn"))
                ? "{\"files\":[{\"name\":\"apkplugx_a\",\"url\":\"/files/apkplugx_a\","
                        + "\"md5\":\"" + md5 + "\"}]}"
                : "{\"files\":[]}");

        // Types 2 and 3 show up in the log as plug_fetch and brow_up requests.
        command(2, "a", null).start();
        command(3, "b", null).start();
        server.pump(() -> server.log.contains("complete b true"));

        // Each request comes after the previous command's completion, which shows the queue runs
        // commands one at a time.
        assertEquals(Arrays.asList("request plug_fetch", "file apkplugx_a", "complete a true",
                "request brow_up", "file null", "complete b true"), own(server.log));
        assertArrayEquals("plug-in a".getBytes("UTF-8"),
                Files.readAllBytes(new File(app.getFilesDir(), "apkplugx_a").toPath()));
    }

    @Test
    public void canceledCommandIsSkippedAndOldFilesGoBeforeTheNextRuns() throws Exception {
        // The queue keeps the application it was made with: the first one of this process.
        Field context = UpdateManager.class.getDeclaredField("context");
        context.setAccessible(true);
        // The test files go into that first application's files dir, not into the current test's
        // application dir.
        File dir = ((Context) context.get(UpdateManager.getInstance())).getFilesDir();
        File old = new File(dir, "apkplugx_old");
        File stamp = new File(dir, "apkplugx_old.timestamp");
        File other = new File(dir, "keep.dat");
        for (File f : Arrays.asList(old, stamp, other)) {
            f.getParentFile().mkdirs();
            assertTrue(f.createNewFile());
        }
        // A null answer makes the server reply 500, so y's index request fails.
        server.answer(q -> null);

        // x reports itself canceled, so it sends no request and gets no callbacks in the log.
        command(2, "x", new V5CancelChecker() {
            @Override
            public boolean isCanceled(V5DownloadCommand command) {
                return true;
            }
        }).start();
        command(2, "y", null).start();
        server.pump(() -> server.log.contains("complete y false"));

        // The only request is y's plug_fetch, followed by its error and a false completion.
        assertEquals(Arrays.asList("request plug_fetch", "error y", "complete y false"), own(server.log));
        // The apkplugx_ file was deleted before y ran, while its .timestamp file and the unrelated
        // file stayed.
        assertFalse(old.exists());
        assertTrue(stamp.exists());
        assertTrue(other.exists());
    }

    /** Leaves out requests of the periodic updates (plug_auto, qwv). */
    private static List<String> own(List<String> log) {
        List<String> own = new ArrayList<>(log);
        // removeAll drops every copy of these entries, not just the first.
        own.removeAll(Arrays.asList("request plug_auto", "request qwv"));
        return own;
    }
}
