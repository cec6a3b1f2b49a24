/*
 * Either field, when non-null, overrides the context or key in ABTestInstanceImpl.init.
 */
package com.qihoo.sdk.report.abtest;

import android.content.Context;

public class AppKeyContext {
    final Context context;
    final String appKey;

    public AppKeyContext(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }
}
