/*
 * The operations on one app key's A/B-test state; ABTestInstanceImpl implements them over a
 * per-key preferences file.
 */
package com.qihoo.sdk.report.abtest;

import android.os.Bundle;

import java.util.List;

public interface ABTestInstance {
    void setCustomLabels(Bundle labels);

    List<TestInfo> getCurrentTests();

    void onActivityResumed(Bundle extras);

    void onActivityPaused();

    void onActivityNewIntent(String dataString);

    void onJoinTest(TestInfo info);

    void setAbTestEnable(boolean enable);

    void setUpdateInterval(long interval);
}
