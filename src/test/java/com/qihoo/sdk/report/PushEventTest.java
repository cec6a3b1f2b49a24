/*
 * Checks push events. A push arrival is posted at once as a __DC_PUSH__ event carrying the push
 * id, with its type as a string. In safe model it is only stored. When the server answers 500, it
 * is posted once and also kept in the store.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.browser.util.DottingUtil;
import com.qihoo.sdk.report.store.EventStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushEventTest extends StatsTestSupport {
    @Test
    public void pushArrivalIsSentAtOnce() throws Exception {
        DottingUtil.onPushEvent("push42", 1, null);
        StatsTestSupport.flush();

        assertEquals(1, StatsTestSupport.posts.size());
        JSONObject data = new JSONObject(StatsTestSupport.posts.get(0)).getJSONArray("d").getJSONObject(0);
        assertEquals(1, data.getInt("type"));
        JSONObject event = data.getJSONArray("event").getJSONObject(0);
        assertEquals("__DC_PUSH__", event.getString("id"));
        assertEquals("push42", event.getJSONObject("attr").getString("id"));
        // The int push type arrives in attr as the string "1".
        assertEquals("1", event.getJSONObject("attr").getString("type"));
        assertTrue(EventStore.load(app, DottingUtil.APP_KEY).isEmpty());
    }

    @Test
    public void pushInSafeModelIsOnlyStored() throws Exception {
        // start gave consent, so safe model is switched back on here before the push.
        QHConfig.setSafeModel(app, true);
        DottingUtil.onPushEvent("push42", 2, null);
        StatsTestSupport.flush();

        assertTrue(StatsTestSupport.posts.isEmpty());
        assertEquals(1, EventStore.load(app, DottingUtil.APP_KEY).size());
    }

    @Test
    public void pushThatTheServerRefusesIsStored() throws Exception {
        // The server thread reads responseCode on each request, so this must be set before the
        // push is sent.
        StatsTestSupport.responseCode = 500;
        DottingUtil.onPushEvent("push42", 3, null);
        StatsTestSupport.flush();

        assertEquals(1, StatsTestSupport.posts.size());
        assertEquals(1, EventStore.load(app, DottingUtil.APP_KEY).size());
    }
}
