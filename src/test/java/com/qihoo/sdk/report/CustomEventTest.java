/*
 * Checks how custom events are handled. An ordinary event is stored as an event row with its id,
 * attributes and timestamp and is not posted. An event whose entry in SP_EVENTLIST_FILE_NAME has
 * level 9 is posted at once and leaves no stored row.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.browser.util.DottingUtil;
import com.qihoo.sdk.report.store.EventStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomEventTest extends StatsTestSupport {
    @Test
    public void eventIsStoredWithItsAttributesAndTimeAndNotSentYet() throws Exception {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("from", "icon");
        // before is taken ahead of the call, so ts >= before shows the timestamp comes from the
        // call or later.
        long before = System.currentTimeMillis();
        DottingUtil.onEvent("start_by_desktop_icon", attrs);
        // Storing happens on the stats executor, and flush waits for it before the store is read.
        StatsTestSupport.flush();

        List<EventStore.Row> rows = EventStore.load(app, DottingUtil.APP_KEY);
        assertEquals(1, rows.size());
        assertEquals("event", rows.get(0).type);
        JSONObject event = rows.get(0).data;
        assertEquals("start_by_desktop_icon", event.getString("id"));
        assertEquals("icon", event.getJSONObject("attr").getString("from"));
        assertTrue(event.getLong("ts") >= before);
        assertTrue(StatsTestSupport.posts.isEmpty());
    }

    @Test
    public void eventListedAtLevelNineIsSentAtOnce() throws Exception {
        // commit writes synchronously, so the level entry is in place before the event is logged.
        app.getSharedPreferences("SP_EVENTLIST_FILE_NAME", Context.MODE_PRIVATE).edit()
                .putString("V5_DATA_DL_SUC", "{\"l\":9}").commit();
        DottingUtil.onEvent("V5_DATA_DL_SUC");
        StatsTestSupport.flush();

        assertEquals(1, StatsTestSupport.posts.size());
        JSONObject body = new JSONObject(StatsTestSupport.posts.get(0));
        // The event sits at d[0].event[0] in the posted body.
        assertEquals("V5_DATA_DL_SUC", body.getJSONArray("d").getJSONObject(0)
                .getJSONArray("event").getJSONObject(0).getString("id"));
        assertTrue(EventStore.load(app, DottingUtil.APP_KEY).isEmpty());
    }
}
