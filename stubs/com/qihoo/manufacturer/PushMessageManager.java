// Stand-in for the push SDK's message dispatcher (com.qihoo.manufacturer): messages go to the app's
// receivers of ACTION_MESSAGE as the SDK's broadcast does; commands for the SDK's own push client
// are kept in its preferences.
package com.qihoo.manufacturer;

import android.content.Context;
import android.content.Intent;

public class PushMessageManager {
    public static final String ACTION_MESSAGE = "com.qihoo.manufacturer.action.MESSAGE";

    private static final PushMessageManager instance = new PushMessageManager();

    public static PushMessageManager getInstance() {
        return instance;
    }

    public void sendCommand(Context context, String command, String value) {
        context.getSharedPreferences("qpush_commands", Context.MODE_PRIVATE).edit().putString(command, value).apply();
    }

    public void sendMessage(Context context, PushMessageModel model) {
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("key_message_type", model.messageType);
        intent.putExtra("key_message", model);
        context.sendBroadcast(intent);
    }
}
