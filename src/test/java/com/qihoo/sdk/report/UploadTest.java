/*
 * Checks uploads. Stored event and page records are posted as one JSON body after a connectivity
 * broadcast, then deleted. Records the server answers with 500 stay stored for the next upload.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.qihoo.browser.util.DottingUtil;
import com.qihoo.sdk.report.common.Logger;
import com.qihoo.sdk.report.store.EventStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends StatsTestSupport {
    @Test
    public void storedRecordsArePostedAsJsonOnNetworkChangeThenCleared() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resume and pause around the event store a page as well as the event. Nothing is posted
        // until something triggers an upload.
        DottingUtil.onResume(activity);
        DottingUtil.onEvent("launch_type");
        DottingUtil.onPause(activity);
        StatsTestSupport.flush();
        assertTrue(StatsTestSupport.posts.isEmpty());

        // Idling the main looper delivers the broadcast to its receivers. flush then waits for the
        // upload task that the broadcast queued.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        StatsTestSupport.flush();

        assertEquals(1, StatsTestSupport.posts.size());
        JSONObject body = new JSONObject(StatsTestSupport.posts.get(0));
        assertEquals("2", body.getString("v"));
        // The count 2 under the app key matches the one event and one page stored.
        assertEquals(2, body.getJSONObject("a").getInt(DottingUtil.APP_KEY));
        JSONObject data = body.getJSONArray("d").getJSONObject(0);
        assertEquals(DottingUtil.APP_KEY, data.getJSONObject("header").getString("k"));
        JSONArray events = data.getJSONArray("event");
        assertEquals("launch_type", events.getJSONObject(0).getString("id"));
        assertEquals(Activity.class.getName(), data.getJSONArray("page").getJSONObject(0).getString("id"));
        assertTrue(EventStore.load(app, DottingUtil.APP_KEY).isEmpty());
    }

    @Test
    public void recordsTheServerRefusesStayForTheNextUpload() throws Exception {
        DottingUtil.onEvent("launch_type");
        StatsTestSupport.flush();
        // The code is set after the event is stored, so only the upload sees 500.
        StatsTestSupport.responseCode = 500;

        // No flush follows, so this call posts before it returns.
        Logger.uploadData(app, true);

        assertEquals(1, StatsTestSupport.posts.size());
        assertEquals(1, EventStore.load(app, DottingUtil.APP_KEY).size());
    }
}
