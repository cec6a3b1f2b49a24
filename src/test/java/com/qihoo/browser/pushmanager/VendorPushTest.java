/*
 * Robolectric test that the push plug-in picks a vendor push manager from the device brand and the
 * installed vendor service, and that the chosen manager follows the app's push setting.
 * startPushService rebuilds PushBrowserService and waits for the plug-in's onCreate. Because of
 * that, the manager choice is made again after the test changes the device. The
 * instrumentedPackages setting is what lets the test overwrite a static final brand field of
 * MiuiPushManager.
 */
package com.qihoo.browser.pushmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;

import com.qihoo.browser.plugin.PluginTestFiles;
import com.qihoo.manufacturer.ManufacturerManager;
import com.velvarix.MiuiPushManager;

import java.lang.reflect.Field;

import launcher.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.velvarix")
public class VendorPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the push service and waits until the plug-in is loaded and ran its onCreate ("oc2"). */
    private void startPushService() throws InterruptedException {
        PushBrowserService.sLoadStep = "";
        Robolectric.buildService(PushBrowserService.class).create();
        // Up to 250 polls 20 ms apart, about 5 s, each idling the main looper so the loader's
        // posted steps run; a timeout falls through to the asserts.
        for (int i = 0; i < 250 && !PushBrowserService.sLoadStep.contains("oc2"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void xiaomiDeviceRegistersMiPushAndFollowsThePushSetting() throws Exception {
        assertNotNull(PluginTestFiles.install("pushx.apk"));
        startPushService();
        // With the default brand and no vendor package, no manager is chosen.
        assertNull(ManufacturerManager.getPushManager());

        ShadowBuild.setBrand("Xiaomi");
        PackageInfo xmsf = new PackageInfo();
        xmsf.packageName = "com.xiaomi.xmsf";
        // The brand, the vendor package and its versionCode are all set before the second start
        // makes the choice again.
        xmsf.versionCode = 105;
        shadowOf(app.getPackageManager()).installPackage(xmsf);
        // MiuiPushManager keeps the brand it read when its class was loaded (above); instrumented (its
        // own Robolectric class loader, see @Config) its static final field can take the new one.
        ReflectionHelpers.setStaticField(MiuiPushManager.class, "BRAND", Build.BRAND);
        startPushService();
        assertTrue(ManufacturerManager.getPushManager() instanceof MiuiPushManager);
        SharedPreferences mipush = app.getSharedPreferences("mipush", Context.MODE_PRIVATE);
        assertEquals("YOUR_MIPUSH_APP_ID", mipush.getString("app_id", null));

        // AppPrefs keeps the preferences of the process's first application; its listener is on them.
        Field field = AppPrefs.class.getDeclaredField("prefs");
        field.setAccessible(true);
        // The instance's private prefs are read by reflection because the listener is registered
        // on that object and would not see writes made elsewhere.
        SharedPreferences prefs = (SharedPreferences) field.get(AppPrefs.getInstance());
        // commit is used so the write and the listener's reaction are done before the next line
        // reads paused.
        prefs.edit().putBoolean("is_open_push", false).commit();
        assertTrue(mipush.getBoolean("paused", false));
        // Removing the key rather than setting it true shows that a missing setting counts as push
        // on.
        prefs.edit().remove("is_open_push").commit();
        assertFalse(mipush.getBoolean("paused", true));
    }
}
