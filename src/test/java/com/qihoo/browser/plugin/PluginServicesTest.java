/*
 * Covers host-side services that plug-ins talk to. The wallet binder is reached through its AIDL
 * stub and asked for the sign-in intent. Feed apks are placed in versioned directories with a
 * faked parsed archive, so ApkLoader can pick the newest one and hold its lock. The host's
 * signature and version pinning is driven through putString and putLong. A plug-in shortcut is
 * pinned through ShortcutManager. A second download request for an item that is already
 * downloading is shown only to report that it is running.
 */
package com.qihoo.browser.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.qihoo.browser.plugin.download.EmptyPluginDownloadItemListener;
import com.qihoo.browser.plugin.download.PluginDownloadItem;
import com.qihoo.browser.plugin.feed.FeedService;
import com.qihoo.browser.plugin.wallet.WtService;
import com.qihoo.browser.plugin.wallet.i.IWalletInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import launcher.ApkLoader;
import launcher.PluginDirs;
import launcher.ApkPluginInfo;
import launcher.PluginManager;
import launcher.PluginManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class PluginServicesTest {

    @Test
    public void walletBinderAnswersTheSignInIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the service is created so code reading AppContextHolder sees this
        // application; inner_package_name is then checked against it.
        AppContextHolder.appContext = app;
        WtService service = Robolectric.buildService(WtService.class).create().get();
        // onBind returns the raw binder; asInterface wraps it as a client would, so the call goes
        // through the IWalletInterface contract.
        Intent intent = IWalletInterface.Stub.asInterface(service.onBind(new Intent())).getIntent();
        assertEquals("com.qihoo.browser.browser.usercenter.BrowserAddAccountActivity", intent.getComponent().getClassName());
        assertEquals(255, intent.getIntExtra("add_type", 0));
        assertEquals(app.getPackageName(), intent.getStringExtra("inner_package_name"));
        assertEquals(5, intent.getBundleExtra("login_extra").getInt("login_destination"));
    }

    /** Puts a feed apk of this version and signature where the host loads it from. */
    private static void placeFeedApk(Application app, int version, byte[] cert) throws Exception {
        String pkg = "com.qihoo.browser.feedservice";
        // The path is the package's version directory plus apk/base.apk, so versions 4 and 5 land
        // in sibling directories.
        File apk = new File(PluginDirs.getVersionDir(app, pkg, version), "apk/base.apk");
        apk.getParentFile().mkdirs();
        // REPLACE_EXISTING lets the helper run again for a version that is already placed.
        Files.copy(new File("src/test/plugins/feedservice.apk").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The framework parser reads no signatures under Robolectric: the parsed archive is handed in.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Both calls in the test pass the same cert bytes, so the signatures match and only the
        // version decides which apk is taken.
        info.signatures = new Signature[] {new Signature(cert)};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
    }

    @Test
    public void feedServiceLoadsTheNewestValidFeedApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        placeFeedApk(app, 4, new byte[] {1, 2, 3});
        placeFeedApk(app, 5, new byte[] {1, 2, 3});

        // The service gives no binder; the test then reads back what ApkLoader holds for the
        // package.
        assertNull(Robolectric.buildService(FeedService.class).create().get().onBind(new Intent()));

        ApkPluginInfo info = ApkLoader.getInstance().getApk(app, "com.qihoo.browser.feedservice");
        assertEquals(5, info.getVersion());
        // clone is checked too, so the copy keeps the version of the original.
        assertEquals(5, ((ApkPluginInfo) info.clone()).getVersion());
        // the older copy is dropped, and the loaded one is held by this process
        assertEquals(1, PluginDirs.getPluginDir(app, "com.qihoo.browser.feedservice").list().length);
        assertTrue(new PluginManagerImpl(app).isInUse(app,
                new File(PluginDirs.getVersionDir(app, "com.qihoo.browser.feedservice", 5), "plugin_using.lock")));
    }

    @Test
    public void apkSignedWithAnotherKeyOrOlderThanTheAcceptedOneIsRejected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PluginManager host = new PluginManagerImpl(app);
        // putString holds the accepted signature value for the package; once AA11 is held, BB22 is
        // refused.
        assertTrue(host.putString("com.example.feed", "AA11"));
        // putLong keeps a floor: after 7 is accepted, 6 is refused while 8 is accepted.
        assertTrue(host.putLong("com.example.feed", 7));
        assertFalse(host.putString("com.example.feed", "BB22"));
        assertFalse(host.putLong("com.example.feed", 6));
        assertTrue(host.putLong("com.example.feed", 8));
    }

    @Test
    public void pluginShortcutIsPinnedForTheLauncherScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent target = new Intent().setClassName("com.qh.mse.wallet", "com.qihoo360.mobilesafe.apullportal.RaffleActivity");
        Bundle params = new Bundle();
        params.putInt("ver", 1);
        params.putString("name", "钱包");
        assertTrue(PluginManagerProxy.createPluginShortcut(app, target, null, params));
        // get(0) relies on a fresh Robolectric environment in which no other shortcut is pinned.
        ShortcutInfo pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        Intent intent = pinned.getIntent();
        // The pinned shortcut does not target the plug-in directly. It points at LauncherActivity
        // with the SHORTCUT2 action and carries the plug-in package as an extra.
        assertEquals("com.qihoo.browser.launcher.LauncherActivity", intent.getComponent().getClassName());
        assertEquals("com.qihoo.browser.action.SHORTCUT2", intent.getAction());
        assertEquals("com.qh.mse.wallet", intent.getStringExtra("com.qihoo.browser.pluginIntent.name"));
    }

    @Test
    public void downloadRequestDuringADownloadOnlyReportsItIsRunning() {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        PluginDownloadItem item = com.qihoo.browser.plugin.PluginManager.getPluginItem("com.qh.mse.freewifi");
        // A one-element array serves as a counter that the anonymous listener can change.
        final int[] downloading = new int[1];
        item.setListener(new EmptyPluginDownloadItemListener() {
            @Override
            public void onDownloading() {
                downloading[0]++;
            }
        });
        // Puts the item into the downloading state, so the following downloadPlugin call meets a
        // running download.
        item.onDownloadStart();
        PluginManagerProxy.downloadPlugin("com.qh.mse.freewifi");
        // Exactly one onDownloading callback arrives and the item is still downloading: the proxy
        // reports the running download rather than starting a new one.
        assertEquals(1, downloading[0]);
        assertTrue(item.isDownloading());
    }
}
