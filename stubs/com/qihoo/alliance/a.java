// Stand-in for the alliance SDK's intent reader (obfuscated name "a"): an intent sent by an
// alliance app carries the waking app's name ("alliance_app_name") or its "BeActivatedFrom" mark.
package com.qihoo.alliance;

import android.content.Intent;

public class a {
    public static final String EXTRA_APP_NAME = "alliance_app_name";

    public static AppInfo a(Intent intent) {
        if (intent == null || (!intent.hasExtra(EXTRA_APP_NAME) && !intent.hasExtra("BeActivatedFrom"))) {
            return null;
        }
        AppInfo info = new AppInfo();
        info.appName = intent.getStringExtra(EXTRA_APP_NAME);
        return info;
    }
}
