/*
 * Opens a named private preference file through the application context. When the caller passes
 * null, it uses the context kept in contextHolder instead.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preference files. The context set at start-up is used when a caller has none at hand.
 */
public class MultiprocessSharedPreferences {
    public static final ContextRef contextHolder = new ContextRef();

    public static class ContextRef {
        private volatile Context context;

        public void setContext(Context context) {
            this.context = context;
        }
    }

    public static SharedPreferences get(Context context, String name) {
        // A null argument works only after setContext has stored a context. Otherwise c is null
        // and the next line throws.
        Context c = context != null ? context : contextHolder.context;
        return c.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
