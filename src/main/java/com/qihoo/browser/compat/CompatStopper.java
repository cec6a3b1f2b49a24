/*
 * Called with the receiving context when the user unlocks the device.
 */
package com.qihoo.browser.compat;

import android.content.Context;

public interface CompatStopper {
    void stop(Context context);
}
