/*
 * Tests the stats SDK's A/B test manager under the app key. A joined test exposes typed variables,
 * falls back to the caller's default for missing names and appears in the request header. Turning
 * tests off through the content provider call empties the joined tests, and lookups then give
 * defaults. StatsTestSupport supplies a fresh SDK with consent for each test.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import com.qihoo.browser.util.DottingUtil;
import com.qihoo.sdk.report.abtest.ABTestManager;
import com.qihoo.sdk.report.abtest.TestInfo;
import com.qihoo.sdk.report.header.HeaderBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ABTestTest extends StatsTestSupport {
    @Test
    public void joinedTestGivesItsVariablesAndGoesIntoTheHeader() throws Exception {
        // Managers are kept per app key and cleared by StatsTestSupport.reset, so each test starts
        // with none joined.
        ABTestManager manager = ABTestManager.getManager(DottingUtil.APP_KEY);
        manager.joinTest(new TestInfo(new JSONObject(
                "{\"name\":\"home\",\"group\":\"b\",\"vars\":{\"color\":\"red\",\"big\":true,\"ratio\":0.5}}")));

        TestInfo[] tests = manager.getTests();
        assertEquals(1, tests.length);
        assertEquals("home", tests[0].name);
        assertEquals("red", manager.getStringVar("color", "blue"));
        assertTrue(manager.getBooleanVar("big", false));
        // A delta of 0.0 works because 0.5 is exact in binary.
        assertEquals(0.5, manager.getDoubleVar("ratio", 1.0), 0.0);
        assertEquals("blue", manager.getStringVar("missing", "blue"));
        // The header's test field is a string holding the joined tests, so the name appears there
        // in quotes.
        assertTrue(HeaderBuilder.getHeader(app, DottingUtil.APP_KEY, false).getString("test").contains("\"home\""));
    }

    @Test
    public void disabledTestsGiveDefaults() throws Exception {
        ABTestManager manager = ABTestManager.getManager(DottingUtil.APP_KEY);
        manager.joinTest(new TestInfo(new JSONObject("{\"name\":\"home\",\"vars\":{\"big\":true}}")));
        Bundle extras = new Bundle();
        extras.putString("key_appkey", DottingUtil.APP_KEY);
        extras.putBoolean("key_abtest_enable", false);
        // The provider's call method takes the app key and the enable flag through extras. The
        // method name m_abtestEnable selects the operation.
        Bundle res = app.getContentResolver().call(Uri.parse("content://com.qh.mse.abtest"), "m_abtestEnable", null, extras);

        assertFalse(res.containsKey("ex"));
        assertEquals(0, manager.getTests().length);
        // The joined test set big to true, yet the default false comes back once tests are off.
        assertFalse(manager.getBooleanVar("big", false));
    }
}
