/*
 * Called with the receiving context when Wi-Fi scan results arrive.
 */
package com.qihoo.browser.compat;

import android.content.Context;

public interface CompatResumer {
    void resume(Context context);
}
