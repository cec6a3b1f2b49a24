/*
 * Forwards an incoming intent to an activity inside a RePlugin plugin and then closes itself. Both
 * onCreate and onNewIntent pass the intent to routeIntent, which reads the "_wxapi_command_type"
 * extra, picks the "accountx" or "sharex" plugin's entry activity, starts it and finishes.
 */
package com.qh.mse.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.browser.util.IntentExtras;
import com.qihoo360.replugin.RePlugin;

public class WXEntryActivity extends Activity {

    private final String wxApiCommandTypeKey = "_wxapi_command_type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A copy is routed, so setting a component does not alter the intent the activity was
        // started with.
        final Intent intent = new Intent(getIntent());
        routeIntent(intent);

        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        routeIntent(intent);
    }

    private void routeIntent(Intent intent) {
        // A missing extra yields 0, which, like any value other than 1, goes to the "sharex"
        // plugin.
        final int commandType = IntentExtras.getInt(intent, wxApiCommandTypeKey, 0);

        if (commandType == 1) {
            intent.setComponent(RePlugin.createComponentName("accountx",
                    "com.qh.mse.account.wxapi.WXEntryActivity"));
        } else {
            intent.setComponent(RePlugin.createComponentName("sharex",
                    "com.qihoo.browser.share.wxapi.WXEntryActivity"));
        }

        RePlugin.startActivity(this, intent);
        finish();
    }

}
