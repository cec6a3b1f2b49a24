/*
 * Checks that DottingUtil.initAsync, run on its background thread, sets up the app key. The key
 * gets the manifest's channel and version name, becomes the host app key, and leaves an A/B test
 * manager ready to join tests.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;

import com.qihoo.browser.util.DottingUtil;
import com.qihoo.sdk.report.abtest.ABTestManager;
import com.qihoo.sdk.report.abtest.TestInfo;
import com.qihoo.sdk.report.common.Logger;
import com.qihoo.sdk.report.config.ContextHolder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsInitTest extends StatsTestSupport {
    @Before
    public void setUp() throws Exception {
        // The base class's @Before runs first and has already initialised the SDK. Resetting again
        // lets initAsync do the setup itself.
        StatsTestSupport.reset();
    }

    @Test
    public void initAsyncSetsUpTheAppKeyWithTheManifestChannelInTheBackground() throws Exception {
        DottingUtil.initAsync();
        // joinInit waits for the DottingInit thread, and flush waits for the tasks it queued.
        StatsTestSupport.joinInit();
        StatsTestSupport.flush();

        AppConfig config = ContextHolder.getAppConfig(DottingUtil.APP_KEY);
        assertEquals("default", config.getChannel());
        assertEquals("1.0.9.001", config.getVersionName());
        assertEquals(DottingUtil.APP_KEY, Logger.getHostAppKey(app));
        ABTestManager manager = ABTestManager.getManager(DottingUtil.APP_KEY);
        manager.joinTest(new TestInfo(new JSONObject("{\"name\":\"home\"}")));
        assertEquals(1, manager.getTests().length);
    }
}
