// Stand-in for the push plug-in's service class (plug-in "com.qh.mse.push"), which PushBrowserService
// loads through the plug-in framework and forwards its lifecycle to. Its onCreate starts the push SDK's
// vendor channel (ManufacturerManager). A pushed message (extra "push_content": JSON with push_id,
// title, content, url) becomes a notification that opens the app;
// the icon comes from the host's PushR table, read by reflection as the plug-in does.
package com.qihoo.browser.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.manufacturer.ManufacturerManager;

import org.json.JSONObject;

public class PushServiceImpl {
    private static final String CHANNEL = "push";

    private final Context context;

    public PushServiceImpl(Context context) {
        this.context = context;
    }

    public void onCreate() {
        Log.i("PushServiceImpl", "onCreate");
        ManufacturerManager.start(context.getApplicationContext());
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("push_content"))) {
            try {
                show(new JSONObject(intent.getStringExtra("push_content")));
            } catch (Exception e) {
                Log.e("PushServiceImpl", "bad push", e);
            }
        }
        return Service.START_STICKY;
    }

    public IBinder onBind() {
        return null;
    }

    public boolean onUnbind(Intent intent) {
        return false;
    }

    public void onRebind(Intent intent) {
    }

    public void onDestroy() {
        Log.i("PushServiceImpl", "onDestroy");
    }

    private void show(JSONObject push) throws Exception {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        String pushId = push.optString("push_id");
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null) {
            open = new Intent(Intent.ACTION_VIEW);
            open.setPackage(context.getPackageName());
        }
        if (!TextUtils.isEmpty(push.optString("url"))) {
            open.setData(Uri.parse(push.optString("url")));
        }
        open.putExtra("push_id", pushId);
        int icon = Class.forName("com.qihoo.browser.pushmanager.PushR$drawable")
                .getField("push_notification_small_icon").getInt(null);
        builder.setSmallIcon(icon)
                .setContentTitle(push.optString("title"))
                .setContentText(push.optString("content"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, pushId.hashCode(), open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        nm.notify(pushId.hashCode(), builder.build());
    }
}
