/*
 * Stores a page record with its session id as an active row of type page. It asks Logger for an
 * immediate upload only at level L9. isEmpty checks whether any record of any app key is pending.
 */
package com.qihoo.sdk.report.upload;

import android.content.Context;

import com.qihoo.sdk.report.common.JsonUtil;
import com.qihoo.sdk.report.common.Logger;
import com.qihoo.sdk.report.store.EventStore;

import net.renrira.dc.analytics.Config;

import org.json.JSONObject;

/**
 * Page records go into the store with their session and leave with the next upload; L9 ones are
 * sent at once.
 */
public class DataUploader {
    public static boolean isEmpty(Context context) {
        return EventStore.count(context) == 0;
    }

    public static void upload(Context context, String appKey, String session, JSONObject info, Config.DataLevel level) {
        // This changes the caller's info object, adding the sid key before it is stored.
        JsonUtil.put(info, "sid", session);
        EventStore.insert(context, appKey, "page", info, true, level);
        if (level == Config.DataLevel.L9) {
            Logger.upload(context, true);
        }
    }
}
