/*
 * Checks consent handling with the SDK started without consent. Before consent the header and m2
 * carry no device ids, an explicit upload posts nothing and the event stays stored. After consent
 * an upload carries the IMEI as m1 and empties the store. Once consent is given, it also holds
 * against a later default of safe model.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.qihoo.browser.util.DottingUtil;
import com.qihoo.sdk.report.common.Logger;
import com.qihoo.sdk.report.header.HeaderBuilder;
import com.qihoo.sdk.report.store.EventStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SafeModelTest {
    private static final String IMEI = "356938035643809";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Passing false leaves safe model at the SDK's own default, which the first test shows is
        // on.
        StatsTestSupport.start(app, false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(IMEI);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @After
    public void tearDown() throws Exception {
        // stopServer flushes pending work before stopping the server and resetting the SDK, so no
        // task outlives the test.
        StatsTestSupport.stopServer();
    }

    @Test
    public void appStartsInSafeModelUntilConsentAndConsentIsKept() {
        assertTrue(QHConfig.isSafeModel(app));

        QHConfig.setSafeModel(app, false);
        // Setting the default back to safe model after explicit consent leaves consent in force.
        QHConfig.setDefaultSafeModel(app, true);
        assertFalse(QHConfig.isSafeModel(app));
    }

    @Test
    public void safeModelKeepsDeviceIdsOutAndSendsNothingUntilConsent() throws Exception {
        DottingUtil.onEvent("Desktop_add_icon_onclick");
        StatsTestSupport.flush();

        JSONObject header = HeaderBuilder.getCachedHeader(app, false);
        assertFalse(header.has("m1"));
        // optString returns "" both for a missing key and for an empty value, so each check
        // accepts either.
        assertEquals("", header.optString("im"));
        assertEquals("", header.optString("aaid"));
        assertEquals("", header.optString("m2"));
        assertEquals("", QHStatAgent.getM2(app));
        // Even an explicit upload sends nothing while safe model is on.
        Logger.uploadData(app, true);
        assertTrue(StatsTestSupport.posts.isEmpty());
        assertEquals(1, EventStore.load(app, DottingUtil.APP_KEY).size());

        QHConfig.setSafeModel(app, false);
        // The assertions follow with no flush, so this call posts before it returns.
        Logger.uploadData(app, true);
        assertEquals(1, StatsTestSupport.posts.size());
        JSONObject body = new JSONObject(StatsTestSupport.posts.get(0));
        assertEquals(IMEI, body.getJSONObject("header").getString("m1"));
        assertTrue(EventStore.load(app, DottingUtil.APP_KEY).isEmpty());
    }
}
