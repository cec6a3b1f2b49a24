/*
 * Checks that m2 is the MD5 of the device IMEI followed by the Android ID, once safe model is off.
 * The shadowed telephony and settings services supply both values.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.qihoo.sdk.report.common.DigestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The permission is granted so the shadow's IMEI can be read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @Test
    public void m2IsMadeFromTheDeviceImeiAndAndroidIdAfterConsent() {
        // This class does not extend StatsTestSupport, so consent is given here directly.
        QHConfig.setSafeModel(app, false);

        // The hashed string is the IMEI 356938035643809 followed by the Android ID
        // 9774d56d682e549c, with no separator.
        assertEquals(DigestUtil.md5("3569380356438099774d56d682e549c"), QHStatAgent.getM2(app));
    }
}
