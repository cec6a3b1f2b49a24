/*
 * Checks the page records kept for activities. A resumed and paused activity yields one page row
 * that carries the current session id, at depth 0, in one counted session. A second activity in
 * the same session is stored at depth 1, with the first activity's class as its referer. The page
 * rows come from the activity callbacks installed by ActivityDottingRegistrar.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.qihoo.browser.launcher.ActivityDottingRegistrar;
import com.qihoo.browser.memory.MemoryMonitor;
import com.qihoo.browser.util.DottingUtil;
import com.qihoo.sdk.report.common.PreferenceUtil;
import com.qihoo.sdk.report.session.SessionStats;
import com.qihoo.sdk.report.store.EventStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageSessionTest extends StatsTestSupport {
    @Before
    public void setUp() throws Exception {
        // MemoryMonitor keeps activityCallbacks in a static list that lasts across Robolectric
        // applications. It is cleared before registering, so only this test's callbacks record
        // pages.
        Field callbacks = MemoryMonitor.class.getDeclaredField("activityCallbacks");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(null)).clear();
        ActivityDottingRegistrar.register();
    }

    @Test
    public void resumedAndPausedActivityIsOnePageOfANewSession() throws Exception {
        // setup runs the activity through create, start and resume, and pause then closes the
        // page.
        Robolectric.buildActivity(Activity.class).setup().pause();
        StatsTestSupport.flush();

        List<EventStore.Row> rows = EventStore.load(app, DottingUtil.APP_KEY);
        assertEquals(1, rows.size());
        assertEquals("page", rows.get(0).type);
        JSONObject page = rows.get(0).data;
        assertEquals(Activity.class.getName(), page.getString("id"));
        // dp is the page's depth in its session, and the first page is 0.
        assertEquals(0, page.getLong("dp"));
        String sid = SessionStats.getSessionId(app, DottingUtil.APP_KEY);
        assertNotNull(sid);
        assertEquals(sid, page.getString("sid"));
        // TotalSession counts sessions opened under the app key. A count of 1 shows that this
        // first page opened a session.
        assertEquals(1, PreferenceUtil.getLong(app, DottingUtil.APP_KEY, "TotalSession", 0));
    }

    @Test
    public void secondPageOfTheSameSessionCarriesItsRefererAndDepth() throws Exception {
        Robolectric.buildActivity(Activity.class).setup().pause();
        StatsTestSupport.flush();
        // The second activity follows inside the same session, so it gets depth 1 and keeps the
        // same sid.
        Robolectric.buildActivity(Activity.class).setup().pause();
        StatsTestSupport.flush();

        List<EventStore.Row> rows = EventStore.load(app, DottingUtil.APP_KEY);
        assertEquals(2, rows.size());
        JSONObject page = rows.get(1).data;
        assertEquals(1, page.getLong("dp"));
        assertEquals(Activity.class.getName(), page.getString("ref"));
        assertEquals(rows.get(0).data.getString("sid"), page.getString("sid"));
        // No new session was counted, and the page has no rf field.
        assertEquals(1, PreferenceUtil.getLong(app, DottingUtil.APP_KEY, "TotalSession", 0));
        assertFalse(page.has("rf"));
    }
}
