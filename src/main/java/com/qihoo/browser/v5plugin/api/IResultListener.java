/*
 * Callbacks for a plug-in fetch: onDownload receives the download outcome and onInstall the
 * install outcome.
 */
package com.qihoo.browser.v5plugin.api;

import com.qihoo.browser.v5plugin.api.model.DownloadResult;
import com.qihoo.browser.v5plugin.api.model.InstallResult;
import com.qihoo.messenger.annotation.Keep;

@Keep
public interface IResultListener {
    void onDownload(DownloadResult result);

    void onInstall(InstallResult result);
}
