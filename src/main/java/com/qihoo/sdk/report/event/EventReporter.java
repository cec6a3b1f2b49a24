/*
 * Builds event JSON and either stores it for later upload or sends it at once. reportEvent runs on
 * the caller's thread: it gates on a control flag and a sampling decision, marks the app header as
 * coming from a service or not, then saves the event with its data level, forcing an upload for L9
 * or in debug mode. reportPushEvent does similar work on the shared executor, tries an immediate
 * send and stores the event when that send fails. sendEvent, buildPayload and buildEventHeader
 * assemble the upload envelope: a version, the device header, a "d" array holding one per-app
 * header that carries the events, and an "a" count map.
 */
package com.qihoo.sdk.report.event;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.ReportTask;
import com.qihoo.sdk.report.common.EventBuilder;
import com.qihoo.sdk.report.common.Logger;
import com.qihoo.sdk.report.config.ConfigManager;
import com.qihoo.sdk.report.config.ControlFlag;
import com.qihoo.sdk.report.error.ErrorReporter;
import com.qihoo.sdk.report.header.HeaderBuilder;
import com.qihoo.sdk.report.network.HttpSender;
import com.qihoo.sdk.report.store.EventStore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import net.renrira.dc.analytics.Config;
import net.renrira.dc.analytics.processing.storage.ContentManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {
    /**
     * Shared with the storage layer, so push tasks run on its executor rather than on the caller's
     * thread.
     */
    public static ExecutorService executor = ContentManager.G_ExecutorService;

    public static void reportEvent(
            final Context context,
            final String appKey,
            final String eventId,
            final String eventType,
            final Map<String, Object> valuesMap,
            final String title,
            Config.DataLevel level,
            Config.SamplingType dataSamplingType,
            Config.AbTest abtest,
            boolean isActive,
            Long customTs,
            String model
    ) {
        // A null level falls back to L5 and a null sampling type to A.
        if (level == null) level = Config.DataLevel.L5;
        if (dataSamplingType == null) dataSamplingType = Config.SamplingType.A;
        Logger.debug("Event", "onEvent:" + eventId + ",DataUploadLevel:" + level.name());

        boolean isActivity = context instanceof Activity ? true : false;
        final boolean isService = !isActivity && context instanceof Service;
        // A stack trace is taken only when the context is neither an Activity nor a Service,
        // giving the later service check a call site to inspect.
        StackTraceElement[] stackElements = !isActivity && !isService ? Thread.currentThread().getStackTrace() : null;

        // customTs lets callers set the event time; without it the time is now, in milliseconds.
        final long ts = customTs != null ? customTs.longValue() : System.currentTimeMillis();

        try {
            ControlFlag flag = ConfigManager.getControlFlag(context);
            // With flag 16 off, only event ids that begin with "$" still get through.
            if (!flag.isEnabled(16) && !eventId.startsWith("$")) return;
            boolean shouldReport = ConfigManager.shouldSample(context, dataSamplingType.name());
            Logger.debug("Event", "SamplingPlan:" + dataSamplingType.name() + ",shouldReport:" + shouldReport);
            if (shouldReport) {
                // A Service context marks the header at once; any other context is judged from the
                // captured stack trace.
                HeaderBuilder.markFromService(context, appKey, (isService ? true : Logger.isCalledFromService(null, stackElements, model, "onEvent")));

                JSONObject obj = EventBuilder.build(context, appKey, eventId, eventType, valuesMap, title, abtest, ts);
                Logger.debug("Event", obj.toString(1));
                // L9 is stored as L5 but still forces the upload below; for example, an L9 event
                // is saved at L5 and then upload(context, true) runs.
                EventStore.save(context, appKey, obj, isActive, level == Config.DataLevel.L9 ? Config.DataLevel.L5 : level);
                if (level == Config.DataLevel.L9 || (QHConfig.isDebugMode(context) && Logger.shouldUploadNow(context))) {
                    Logger.upload(context, true);
                }
            }
        } catch (final Throwable e) {
            ErrorReporter.report(context, Logger.getStackTraceString(e), "dcsdk", 2);
            Logger.error("Event", "", e);
        }
    }

    public static void reportPushEvent(final Context context, final String appKey, final String page, final long action, final String deviceToken, final Long customTs) {
        try {
            // Push data reuses the generic event fields: page becomes id, action becomes type as
            // text, and the device token becomes label.
            final Map values = new HashMap();
            values.put("id", page);
            values.put("type", String.valueOf(action));
            values.put("label", deviceToken);

            final long ts = customTs != null ? customTs.longValue() : System.currentTimeMillis();

            ReportTask task = new ReportTask(true) {
                @Override
                public void runTask() {
                    try {
                        ControlFlag flag = ConfigManager.getControlFlag(context);
                        if (!flag.isEnabled(16)) return;

                        JSONObject object = EventBuilder.build(context, appKey, "__DC_PUSH__", null, values, "1", null, ts);
                        Logger.debug("Event", object.toString(1));

                        // In recorder, manual or safe mode the event is only stored, never sent
                        // directly.
                        if (QHConfig.isRecorderMode() || QHConfig.isManualMode(context) || QHConfig.isSafeModel(context)) {
                            EventStore.save(context, appKey, object, false, Config.DataLevel.L5);

                        } else {
                            // Actions 1 and 3 pass 1 as the type argument; sendEvent writes type
                            // only when it is positive.
                            boolean reportNow = action == 1 || action == 3;
                            boolean success = sendEvent(context, appKey, "event", object,
                                    null,
                                    reportNow ? 1 : 0);

                            // A failed send is stored for a later upload unless performance level
                            // 2 is set, in which case the event is dropped.
                            if (!success && !QHConfig.isPerformanceLevel(2)) {
                                Logger.debug("Event", "发送失败，加入本地缓存");
                                EventStore.save(context, appKey, object, false, Config.DataLevel.L5);
                            }
                        }
                    } catch (Throwable e) {
                        ErrorReporter.report(context, Logger.getStackTraceString(e), "dcsdk", 2);
                        Logger.error("Event", "", e);
                    }
                }
            };
            executor.execute(task);
        } catch (Throwable e) {
            ErrorReporter.report(context, Logger.getStackTraceString(e), "dcsdk", 2);
            Logger.error("Event", "", e);
        }
    }

    /**
     * Returns true only when the envelope was built and HttpSender reports success; a build error
     * is logged and gives false.
     */
    public static boolean sendEvent(Context context, String appKey, String eventTag, JSONObject obj, String actTag, long type) {
        JSONObject up = null;

        try {
            JSONObject header = buildEventHeader(context, appKey);
            // header is referenced from the payload's "d" array, so later changes still reach it
            up = buildPayload(context, appKey, header);

            JSONArray events = new JSONArray();
            events.put(obj);

            // Without actTag the events sit directly under eventTag, as in {"event":[obj]}; with
            // one they are nested as {eventTag:{actTag:[obj]}}.
            if (actTag == null) {
                header.put(eventTag, events);

            } else {
                JSONObject container = new JSONObject();
                container.put(actTag, events);
                header.put(eventTag, container);
            }
            if (type > 0) {
                header.put("type", type);
            }
            Logger.debug("Event", obj.toString());

        } catch (Throwable e) {
            Logger.error("Event", "", e);
        }

        try {
            // The config update check runs on every send, whether or not the payload was built.
            ConfigManager.checkUpdate(context, Logger.getHostAppKey(context));
        } catch (Throwable e) {
            Logger.error("Event", "", e);
        }

        return up != null && HttpSender.send(context, up);
    }

    private static JSONObject buildPayload(Context context, String appKey, JSONObject header) throws JSONException {
        JSONObject up = new JSONObject();
        up.put("v", "2");
        up.put("header", HeaderBuilder.getCachedHeader(context, false));

        // With a null appKey the envelope carries only v and the device header, and the event
        // header is not attached.
        if (appKey != null) {
            JSONArray data = new JSONArray();
            up.put("d", data);
            data.put(header);

            JSONObject appCounts = new JSONObject();
            // Each payload holds one app header, hence a count of 1 for the key.
            appCounts.put(appKey, 1L);
            up.put("a", appCounts);
        }
        return up;
    }

    private static JSONObject buildEventHeader(Context context, String appKey) throws JSONException {
        JSONObject header = new JSONObject();
        // getHeader returns a copy of the cached app header, so anything added here leaves the
        // cache unchanged.
        header.put("header", HeaderBuilder.getHeader(context, appKey, false));
        header.put("type", 1);
        return header;
    }

    /**
     * Builds an envelope whose per-app header has no events yet, for a caller to fill.
     */
    public static JSONObject createPayload(Context context, String appKey) throws JSONException {
        return buildPayload(context, appKey, buildEventHeader(context, appKey));
    }
}
