/*
 * Gives the time between update runs, in milliseconds.
 */
package com.qihoo.browser.update;

public interface UpdateConfig {
    long getUpdateIntervalMs();
}
