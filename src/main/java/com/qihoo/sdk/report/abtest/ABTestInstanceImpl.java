/*
 * init must come before any other call, since every method reaches storage through prefs(), which
 * needs the context and app key set there. Joined tests are stored as one JSON array string and
 * rewritten whole on each join. Reads parse that string afresh each time, so nothing is cached in
 * the object.
 */
package com.qihoo.sdk.report.abtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The A/B-test state of one app key: the joined tests, custom labels, the on/off switch and the
 * update interval, all kept in ABTestPrefs. A link carrying an "abtest" parameter (a test as JSON)
 * joins that test when an activity receives it.
 */
public class ABTestInstanceImpl implements ABTestInstance {
    /**
     * Holds a JSON array of test objects in the form TestInfo.toJson returns.
     */
    static final String KEY_TESTS = "join_abtest_testList";

    private Context context;
    private ABTestConfig config;
    private String appKey;

    public ABTestInstanceImpl() {
    }

    public void init(Context context, ABTestConfig config) {
        this.config = config;
        this.appKey = config.appKey;
        this.context = context;
        // Non-null fields of an AppKeyContext replace the context and key given directly, so the
        // state can be kept under another key's file.
        if (config.appKeyContext != null) {
            if (config.appKeyContext.context != null) this.context = config.appKeyContext.context;
            if (config.appKeyContext.appKey != null) this.appKey = config.appKeyContext.appKey;
        }
        // ABTestLog.enabled is static, so the last instance to init decides debug logging for all
        // of them.
        ABTestLog.enabled = config.logging;
    }

    private SharedPreferences prefs() {
        return ABTestPrefs.prefs(context, appKey);
    }

    @Override
    public void setCustomLabels(Bundle labels) {
        JSONObject json = new JSONObject();
        if (labels != null) {
            for (String key : labels.keySet()) {
                try {
                    json.put(key, labels.get(key));
                } catch (Exception ignored) {
                }
            }
        }
        // The whole label set is replaced each time; a null or empty bundle stores {}.
        prefs().edit().putString("abtest_customLabels", json.toString()).commit();
    }

    @Override
    public List<TestInfo> getCurrentTests() {
        List<TestInfo> tests = new ArrayList<>();
        // With abtest_enable set to false the stored list is kept but reads as empty; an absent
        // flag counts as enabled.
        if (!prefs().getBoolean("abtest_enable", true)) return tests;
        try {
            JSONArray arr = new JSONArray(prefs().getString(KEY_TESTS, "[]"));
            for (int i = 0; i < arr.length(); i++) {
                tests.add(new TestInfo(arr.getJSONObject(i)));
            }
        } catch (Exception e) {
            // On a broken entry, the tests parsed before it are still returned.
            ABTestLog.error("getCurrentTests", e);
        }
        return tests;
    }

    @Override
    public void onActivityResumed(Bundle extras) {
    }

    @Override
    public void onActivityPaused() {
    }

    @Override
    public void onActivityNewIntent(String dataString) {
        if (dataString == null) return;
        try {
            // getQueryParameter decodes percent escapes and throws for a non-hierarchical URI;
            // that case and bad JSON are both logged and ignored.
            String test = Uri.parse(dataString).getQueryParameter("abtest");
            if (test != null) {
                onJoinTest(new TestInfo(new JSONObject(test)));
            }
        } catch (Exception e) {
            ABTestLog.error("onActivityNewIntent", e);
        }
    }

    /** A test joined again under the same name replaces the earlier group. */
    @Override
    public synchronized void onJoinTest(TestInfo info) {
        // synchronized because reading, filtering and writing the list must not interleave with
        // another join on this instance, or one join would be lost. With [A/g1, B/g1] stored,
        // joining A/g2 stores [B/g1, A/g2].
        JSONArray out = new JSONArray();
        for (TestInfo t : getCurrentTests()) {
            if (!t.name.equals(info.name)) out.put(t.toJson());
        }
        out.put(info.toJson());
        prefs().edit().putString(KEY_TESTS, out.toString()).commit();
        ABTestLog.debug("joined " + info.name);
        if (config.listener != null) {
            // The listener gets the list as read back from storage after the write.
            List<TestInfo> tests = getCurrentTests();
            config.listener.onTestsChanged(tests.toArray(new TestInfo[0]));
        }
    }

    @Override
    public void setAbTestEnable(boolean enable) {
        prefs().edit().putBoolean("abtest_enable", enable).commit();
    }

    @Override
    public void setUpdateInterval(long interval) {
        prefs().edit().putLong("abtest_update_interval", interval).commit();
    }
}
