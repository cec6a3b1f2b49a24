// Stand-in for the analytics core's Analyzable interface (net.renrira.dc.analytics), outside code no registry serves.
package net.renrira.dc.analytics;

import android.content.Context;
import android.content.Intent;

import com.qihoo.sdk.report.abtest.TestInfo;

import net.renrira.dc.analytics.acquisition.event.CustomEvent;

import java.util.Map;

public interface Analyzable {
    void setTag(String tag);

    void setUserId(String userId);

    void setExtraTag(String extraTag, Config.ExtraTagIndex index);

    void setCustomLabels(Map<String, Object> labels);

    void onNewIntent(Context context, Intent intent);

    boolean getBooleanVar(String name, boolean defaultValue);

    String getStringVar(String name, String defaultValue);

    double getDoubleVar(String name, double defaultValue);

    TestInfo[] getTests();

    void joinTest(TestInfo info);

    void onEvent(CustomEvent event);

    void onPushEvent(String source, int nid, String activity);

    void onPageStart(String pageId);

    void onPageEnd(String pageId);

    void onPageEnd(String pageId, String refer, Config.AbTest abTest);

    void onResume(Context context);

    void onPause(Context context);

    void onAccountLogin(String accountId);

    void onAccountLogin(String accountId, String accountProvider);

    void onAccountLogout();

    void onRegister(String accountId, String accountProvider, Map<String, Object> attributes);

    void onRegister(String accountId, Map<String, Object> attributes);

    void onPay(String productName, double productNum, Map<String, Object> attributes);

    void onOrder(String transitionId, String currencyType, double currencyAmount);
}
