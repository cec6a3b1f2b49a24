/*
 * onJoinTest calls it with the whole list after storing a join.
 */
package com.qihoo.sdk.report.abtest;

/**
 * Told when the tests the app is in have changed.
 */
public interface ABTestListener {
    void onTestsChanged(TestInfo[] tests);
}
