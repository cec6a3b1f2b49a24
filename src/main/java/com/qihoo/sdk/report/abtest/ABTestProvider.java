/*
 * Serves A/B-test operations to other processes through ContentProvider.call. The framework hands
 * the provider its Context in attachInfo, and that Context is cached in a shared holder. Each call
 * reads an app key from the extras bundle and routes the method name to a per-key instance.
 * METHOD_INIT must come first for a key, because every other method looks up the instance it
 * stores; the remaining methods either forward to that instance or read cached strings from
 * preferences. Failures come back to the caller inside the result bundle under "ex", and the
 * query, insert, update, delete and getType overrides return only 0 or null.
 */
package com.qihoo.sdk.report.abtest;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.qihoo.sdk.report.host.QHAContentProvider;

import org.json.JSONObject;

public class ABTestProvider extends ContentProvider {
    /**
     * Holds the Context given to attachInfo so the call path can read it back without needing the
     * provider instance.
     */
    static final ValueHolder<Context> contextHolder = new ValueHolder<>();
    /**
     * Per-app-key instances created by METHOD_INIT; every later method for the same key looks up
     * its instance here.
     */
    static final InstanceMap<String, ABTestInstance> instances = new InstanceMap<>();

    public ABTestProvider() {
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        // Cached after the superclass has attached, so call can later fetch the same Context
        // through contextHolder.
        contextHolder.set(context);
    }

    @Override
    public boolean onCreate() {
        // Nothing is set up here, because the Context is captured in attachInfo and instances are
        // only built when METHOD_INIT arrives.
        return true;
    }


    @SuppressLint("DefaultLocale")
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        ABTestLog.debug(String.format("call: pid:%d,tid:%d", Process.myPid(), Thread.currentThread().getId()));
        // The result stays empty when extras is null, when a key is already initialised, and for
        // the methods that only set state.
        Bundle res = new Bundle(getClass().getClassLoader());
        if (extras == null) return res;
        try {
            Context context = contextHolder.get(null);
            // Must be set before getParcelable so that unparcelling resolves ABTestConfig with the
            // SDK's own class loader.
            extras.setClassLoader(ABTestConfig.class.getClassLoader());
            String appKey = extras.getString("key_appkey");
            if (method.equals("METHOD_INIT")) {
                // The class lock makes the check and the put one step, so two concurrent
                // METHOD_INIT calls cannot both create an instance for one key; for example, a
                // second init for "k1" finds it present, logs a warning and returns an empty
                // bundle.
                synchronized (ABTestProvider.class) {
                    if (instances.has(appKey)) {
                        ABTestLog.warn(String.format("appkey:%s already init.", appKey));
                        return res;
                    }
                    ABTestConfig config = extras.getParcelable("key_config");
                    assert config != null;
                    // The config is bound to this app key before init runs, so the new instance is
                    // created already knowing its key.
                    config.setAppKeyContext(new AppKeyContext(context, appKey));
                    ABTestInstanceImpl instance = new ABTestInstanceImpl();
                    instance.init(context, config);
                    instances.put(appKey, instance);
                    return res;
                }
            }
            // Every method below runs outside the lock and depends on METHOD_INIT having stored an
            // instance for appKey.
            ABTestInstance instance = instances.get(appKey);
            if (method.equals("METHOD_SET_CUSTOMLABELS")) {
                instance.setCustomLabels(extras.getBundle("key_CustomLabels"));
            } else if (method.equals("METHOD_GET_CURRENTTESTS")) {
                // The current tests are converted to a string array and returned under "ret".
                res.putStringArray("ret", QHAContentProvider.getTestInfos(instance.getCurrentTests()));
            } else if (method.equals("onActivityResumed")) {
                instance.onActivityResumed(extras);
            } else if (method.equals("onActivityPaused")) {
                instance.onActivityPaused();
            } else if (method.equals("onActivityNewIntent")) {
                instance.onActivityNewIntent(extras.getString("dataString"));
            } else if (method.equals("onJoinTest")) {
                // joinTest arrives as JSON text and is parsed into a TestInfo; a parse error falls
                // into the catch and is returned as "ex".
                instance.onJoinTest(new TestInfo(new JSONObject(extras.getString("joinTest"))));
            } else if (method.equals("getTestByEVentName")) {
                // These two methods read cached strings straight from preferences for this key,
                // defaulting to "", without using the instance.
                res.putString("testList", ABTestPrefs.getString(getContext(), appKey, "join_abtest_testList", ""));
                res.putString("tests", ABTestPrefs.getString(getContext(), appKey, "abtest_cachedTests", ""));
            } else if (method.equals("getTestList")) {
                res.putString("testList", ABTestPrefs.getString(getContext(), appKey, "join_abtest_testList", ""));
            } else if (method.equals("m_abtestEnable")) {
                instance.setAbTestEnable(extras.getBoolean("key_abtest_enable"));
            } else if (method.equals("m_a_u_interval")) {
                instance.setUpdateInterval(extras.getLong("k_ab_u_i"));
            }
            // A method name matching none of the branches reaches this line without error and gets
            // an empty bundle back.
            ABTestLog.debug("call method:" + method + ",extras= " + extras);
        } catch (Throwable e) {
            // The Throwable travels back in the bundle, so the calling process sees the failure
            // instead of the call throwing.
            res.putSerializable("ex", e);
            ABTestLog.error(String.format("execute call:%s error.", method), e);
        }
        return res;
    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
