/*
 * Keeps one manager per app key in a static map and turns each public method into a
 * ContentResolver.call with a method name and a Bundle that always carries key_appkey. init must
 * run first, because it sets the context that call needs. Until then every call returns null, and
 * the getters fall back to empty results or defaults. The variable getters fetch the whole test
 * list on every call and search it in order.
 */
package com.qihoo.sdk.report.abtest;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app side of the A/B tests of one app key. The state lives in ABTestProvider (authority
 * "<package>.abtest"), reached through ContentResolver.call.
 */
public class ABTestManager {
    /**
     * Guarded by getManager's class lock; nothing removes entries, so a manager lives as long as
     * the process.
     */
    private static final HashMap<String, ABTestManager> managers = new HashMap<>();

    private final String appKey;
    private Context context;

    private ABTestManager(String appKey) {
        this.appKey = appKey;
    }

    public static void init(Context context, String appKey, ABTestConfig config, boolean v4only) {
        ABTestManager m = getManager(appKey);
        // Keeping the application context means the manager holds no activity.
        m.context = context.getApplicationContext();
        Bundle extras = new Bundle();
        extras.putParcelable("key_config", config);
        // A failure of this call is only logged; the context is already set, so later calls still
        // go to the provider.
        m.call("METHOD_INIT", extras);
    }

    public static synchronized ABTestManager getManager(String appKey) {
        ABTestManager m = managers.get(appKey);
        if (m == null) {
            m = new ABTestManager(appKey);
            managers.put(appKey, m);
        }
        return m;
    }

    /** Returns the provider's answer, or null before init or when the call failed. */
    private Bundle call(String method, Bundle extras) {
        if (context == null) return null;
        try {
            // Writes the key into the caller's Bundle, so each method passes a fresh one.
            extras.putString("key_appkey", appKey);
            Uri uri = Uri.parse("content://" + context.getPackageName() + ".abtest");
            Bundle res = context.getContentResolver().call(uri, method, null, extras);
            // The provider signals failure with an "ex" entry holding the Throwable; that and a
            // null answer both come back as null here.
            if (res == null || res.containsKey("ex")) {
                ABTestLog.error("call " + method, res == null ? null : (Throwable) res.getSerializable("ex"));
                return null;
            }
            return res;
        } catch (Throwable e) {
            ABTestLog.error("call " + method, e);
            return null;
        }
    }

    public void setCustomLabels(Map<String, Object> labels) {
        Bundle b = new Bundle();
        // Values become strings, so 3 is sent as "3" and null as "null"; the labels map itself
        // must not be null.
        for (Map.Entry<String, Object> e : labels.entrySet()) {
            b.putString(e.getKey(), String.valueOf(e.getValue()));
        }
        Bundle extras = new Bundle();
        extras.putBundle("key_CustomLabels", b);
        call("METHOD_SET_CUSTOMLABELS", extras);
    }

    public void onNewIntent(Context context, Intent intent) {
        Bundle extras = new Bundle();
        extras.putString("dataString", intent == null ? null : intent.getDataString());
        call("onActivityNewIntent", extras);
    }

    public TestInfo[] getTests() {
        Bundle res = call("METHOD_GET_CURRENTTESTS", new Bundle());
        String[] list = res == null ? null : res.getStringArray("ret");
        // Each string of the ret array becomes one TestInfo; an unreadable one gives an empty
        // TestInfo, so the array keeps the provider's length.
        TestInfo[] tests = new TestInfo[list == null ? 0 : list.length];
        for (int i = 0; i < tests.length; i++) {
            try {
                tests[i] = new TestInfo(new JSONObject(list[i]));
            } catch (Exception e) {
                tests[i] = new TestInfo(new JSONObject());
            }
        }
        return tests;
    }

    /** The variable as set by the first current test that has it. */
    private Object var(String name) {
        for (TestInfo t : getTests()) {
            // If tests A and B both set color, A's value wins because it comes first.
            if (t.vars.has(name)) return t.vars.opt(name);
        }
        return null;
    }

    public boolean getBooleanVar(String name, boolean defaultValue) {
        Object v = var(name);
        // parseBoolean is true only for "true" in any letter case, so a value of 1 reads as false.
        return v == null ? defaultValue : Boolean.parseBoolean(String.valueOf(v));
    }

    public String getStringVar(String name, String defaultValue) {
        Object v = var(name);
        return v == null ? defaultValue : String.valueOf(v);
    }

    public double getDoubleVar(String name, double defaultValue) {
        Object v = var(name);
        try {
            // A value like "abc" falls back to the default instead of throwing.
            return v == null ? defaultValue : Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void joinTest(TestInfo info) {
        Bundle extras = new Bundle();
        // Sent as the test's JSON text under joinTest.
        extras.putString("joinTest", info.toString());
        call("onJoinTest", extras);
    }

    public void setUpdateInterval(long millis) {
        Bundle extras = new Bundle();
        extras.putLong("k_ab_u_i", millis);
        call("m_a_u_interval", extras);
    }

    public TestCache getTestCache() {
        return new TestCache();
    }

    /** The joined tests as the header's "test" field carries them. */
    public class TestCache {
        public String read(Context ctx) {
            Bundle res = call("getTestList", new Bundle());
            return res == null ? null : res.getString("testList");
        }
    }
}
