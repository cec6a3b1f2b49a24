/*
 * Drives the update manager through raw binder transactions, as a plug-in holding only the global
 * binder would. Transaction FIRST_CALL_TRANSACTION checks for an update, and the next code
 * downloads the package to a given path. A test server rule returns a JSON answer and the package
 * bytes. The server's pump waits until the listener has seen the expected callbacks. The listener
 * records each callback as a string, so the final assert checks both which callbacks came and
 * their order.
 */
package launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.Parcel;

import com.qihoo.browpf.update.BrowserUpdateInfo;
import com.qihoo.browpf.update.UpdateListener;
import com.qihoo.browser.update.V5TestServer;
import com.qihoo360.replugin.RePlugin;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerBinderTest {
    private static final String DESCRIPTOR = "com.qihoo.browpf.update.IQUpdateManager";
    @Rule
    public final V5TestServer server = new V5TestServer();

    /** The plug-in's listener: a binder of its own, called through the proxy. */
    private static class PluginListener extends UpdateListener.UpdateListenerStub {
        /**
         * The list is synchronized because callbacks may add to it while pump polls it from the
         * test thread.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        String foundVersion;
        String foundUrl;

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void onError(int code, String msg) {
            calls.add("error " + code);
        }

        @Override
        public void onUpdateFound(BrowserUpdateInfo info) {
            // Reads fields back from the parcel that BrowserUpdateInfo writes: it skips a string
            // and a byte, takes the version, skips a string, and takes the url. This follows the
            // order of writeToParcel, so reordering that method changes which strings land in
            // these fields.
            Parcel p = Parcel.obtain();
            info.writeToParcel(p, 0);
            p.setDataPosition(0);
            p.readString();
            p.readByte();
            foundVersion = p.readString();
            p.readString();
            foundUrl = p.readString();
            p.recycle();
            calls.add("found");
        }

        @Override
        public void onComplete(boolean success) {
            calls.add("complete " + success);
        }

        @Override
        public void onProgress(long length, long size) {
            // Only the call whose two arguments are equal is recorded, so the call list does not
            // depend on how many progress steps the download takes.
            if (length == size) {
                calls.add("progress " + length);
            }
        }
    }

    @Test
    public void pluginChecksThenDownloadsTheBrowserPackage() throws Exception {
        byte[] apk = "new browser package".getBytes("UTF-8");
        server.put("browser.apk", apk);
        // Only a query whose v5up_type is brow_up gets the update JSON, which carries version 9.1
        // and a relative url. Every other query gets null.
        server.answer(q -> "brow_up".equals(q.get("v5up_type"))
                ? "{\"app\":{\"title\":\"New\",\"version\":\"9.1\",\"versionCode\":\"91\","
                        + "\"url\":\"/files/browser.apk\"}}"
                : null);
        // As the browser plug-in finds it: the global binder the app registers at start.
        IBinder manager = RePlugin.getGlobalBinder("local_v5_update_manager");
        PluginListener listener = new PluginListener();

        Parcel data = Parcel.obtain();
        // The check call is built as an interface token, the listener binder, and then a null
        // string. The values must be written in the order the manager's stub reads them.
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeStrongBinder(listener);
        data.writeString(null);
        manager.transact(IBinder.FIRST_CALL_TRANSACTION, data, Parcel.obtain(), 0);
        // Waits for the check to complete with success. The found callback comes before this one,
        // as the final list shows, so foundVersion is already set here.
        server.pump(() -> listener.calls.contains("complete true"));
        assertEquals("9.1", listener.foundVersion);

        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "browser_update.apk");
        data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        // The int 1 and the null string go ahead of the listener and the target path. This layout
        // must match what the download transaction reads, in the same order.
        data.writeInt(1);
        data.writeString(null);
        data.writeStrongBinder(listener);
        data.writeString(target.getPath());
        manager.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, Parcel.obtain(), 0);
        // Four entries are expected: found and complete from the check, then the final progress
        // and complete from the download.
        server.pump(() -> listener.calls.size() >= 4);

        assertEquals(Arrays.asList("found", "complete true", "progress " + apk.length, "complete true"),
                listener.calls);
        assertTrue(listener.foundUrl.endsWith("/files/browser.apk"));
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
    }
}
