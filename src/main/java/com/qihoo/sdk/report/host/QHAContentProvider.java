/*
 * Turns A/B test infos into an array of their toString forms, for passing through a provider call.
 */
package com.qihoo.sdk.report.host;

import com.qihoo.sdk.report.abtest.TestInfo;

import java.util.List;

public class QHAContentProvider {
    /** The tests as JSON strings, the form they cross the provider call in. */
    public static String[] getTestInfos(List<TestInfo> tests) {
        // A null list gives an empty array.
        String[] out = new String[tests == null ? 0 : tests.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = tests.get(i).toString();
        }
        return out;
    }
}
