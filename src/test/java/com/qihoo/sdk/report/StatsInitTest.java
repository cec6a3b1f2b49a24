package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.qihoo.browser.util.DottingUtil;
import com.qihoo.sdk.report.abtest.ABTestManager;
import com.qihoo.sdk.report.abtest.TestInfo;
import com.qihoo.sdk.report.common.Logger;
import com.qihoo.sdk.report.config.ContextHolder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsInitTest {
    @Before
    public void setUp() throws Exception {
        StatsTestSupport.start(RuntimeEnvironment.getApplication(), true);
        StatsTestSupport.reset();
    }

    @After
    public void tearDown() throws Exception {
        StatsTestSupport.stopServer();
    }

    @Test
    public void initAsyncSetsUpTheAppKeyWithTheManifestChannelInTheBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DottingUtil.initAsync();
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
