/*
 * Called with the receiving context on every connectivity broadcast.
 */
package com.qihoo.browser.compat;

import android.content.Context;

public interface CompatStarter {
    void start(Context context);
}
