/*
 * Callback that receives a V5DownloadCommand through onCommandStart.
 */
package com.qihoo.browser.update;

public interface UpdateListener {
    void onCommandStart(V5DownloadCommand command);
}
