// Stand-in for the plug-in framework (RePlugin host library): event callbacks (RePluginEventCallbacks).
package com.qihoo360.replugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.replugin.model.PluginInfo;

public class h {
    /** Install result (InstallResult). */
    public enum a {
        READ_PKG_INFO_FAIL,
        VERIFY_CERT_FAIL,
        VERIFY_VER_FAIL,
        COPY_APK_FAIL
    }

    protected final Context context;

    public h(Context context) {
        this.context = context;
    }

    /** Install of the file at path failed. */
    public void a(String path, a result) {
    }

    /** Install succeeded. */
    public void a(PluginInfo info) {
    }

    /** A plug-in activity is about to be started with this intent. */
    public void a(Context context, Intent intent, Bundle extras) {
    }
}
