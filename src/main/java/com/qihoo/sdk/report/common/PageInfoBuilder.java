/*
 * Builds the JSON object for one page view by putting each argument under a short key. The A/B
 * test id and group are added only when a test is given.
 */
package com.qihoo.sdk.report.common;

import net.renrira.dc.analytics.Config;

import org.json.JSONObject;

public class PageInfoBuilder {
    /**
     * One page record: name, start, end, duration, the caller's refer, the page seen before and the
     * depth within the session.
     */
    public static JSONObject build(String name, long startTime, long endTime, long duration, String refer,
                                   String referer, long depth, Config.AbTest abTest, JSONObject properties) {
        JSONObject info = new JSONObject();
        JsonUtil.put(info, "id", name);
        JsonUtil.put(info, "st", startTime);
        JsonUtil.put(info, "et", endTime);
        JsonUtil.put(info, "du", duration);
        JsonUtil.put(info, "rf", refer);
        JsonUtil.put(info, "ref", referer);
        JsonUtil.put(info, "dp", depth);
        // Without a test, the abt and ab keys are left out of the object entirely rather than
        // being written as nulls.
        if (abTest != null) {
            JsonUtil.put(info, "abt", abTest.testId);
            JsonUtil.put(info, "ab", abTest.groupId);
        }
        JsonUtil.put(info, "pr", properties);
        return info;
    }
}
