// Stand-in for the keep-alive daemon SDK's service base class (com.daemon.sdk): a plain Service
// whose subclasses say whether they want to run in the foreground.
package com.daemon.sdk.core.service;

import android.app.Service;

public abstract class KeepAliveService extends Service {

    public boolean isForeground() {
        return false;
    }
}
