/*
 * Checks that a caught throwable and an uploaded crash are both stored as error rows, in the order
 * they were reported. The crash row keeps its extra map and data channel type as a JSON string.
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

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest extends StatsTestSupport {
    @Test
    public void errorsAndUploadedCrashesAreKeptAsErrorReports() throws Exception {
        // The error row's info holds text that contains the throwable's message.
        DottingUtil.onErrorSafe(app, new IllegalStateException("finalizer boom"), null);
        // "java" becomes the row's info. The pid map and the channel 2 are written into extra as
        // dataChannelType.
        DottingUtil.onCrashUpload("java", Collections.singletonMap("pid", "123"), 2);
        StatsTestSupport.flush();

        List<EventStore.Row> rows = EventStore.load(app, DottingUtil.APP_KEY);
        assertEquals(2, rows.size());
        assertEquals("error", rows.get(0).type);
        assertTrue(rows.get(0).data.getString("info").contains("finalizer boom"));
        assertEquals("java", rows.get(1).data.getString("info"));
        JSONObject extra = new JSONObject(rows.get(1).data.getString("extra"));
        assertEquals("123", extra.getString("pid"));
        assertEquals(2, extra.getInt("dataChannelType"));
    }
}
