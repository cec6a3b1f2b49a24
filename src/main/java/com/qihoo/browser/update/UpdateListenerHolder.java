/*
 * Keeps one process-wide UpdateListener in a static field, which UpdateManager reads to announce
 * each command as it starts.
 */
package com.qihoo.browser.update;

public class UpdateListenerHolder {

    private static UpdateListener currentListener = null;

    public static void setCurrentListener(UpdateListener listener) {
        currentListener = listener;
    }

    public static UpdateListener getCurrentListener() {
        return currentListener;
    }

}
