/*
 * Base class that apps extend to receive push callbacks. onReceive does no dispatching itself: it
 * starts QPushInnerService and queues the broadcast intent together with this receiver instance.
 * The service later calls the methods below on its worker thread, passing itself as the Context.
 * onExtra and onNotificationMessageArrived have empty defaults; the other callbacks must be
 * implemented.
 */
package com.qihoo.pushsdk.cx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.qdas.QDasManager;

public abstract class QPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        Intent serviceIntent = new Intent(context, QPushInnerService.class);
        try {
            // startService can throw, for example when the platform refuses a background service
            // start; in that case nothing is queued and the failure is reported through
            // QDasManager.
            context.startService(serviceIntent);
            // Queued only after a start that went through, so each start takes its own task.
            QPushInnerService.enqueue(new ReceiveTask(intent, this));
        } catch (Exception e) {
            QDasManager.onError(context, e, "error_qihoo");
        }

    }

    /**
     * 当与QPush建立链接的时候会调用此方法。
     */
    public abstract void onConnected(Context context);

    /**
     * 当与QPush连接断开的时候会调用此方法。
     */
    public abstract void onDisconnected(Context context);

    /**
     * 设置别名成功或者失败的时候会调用此方法。
     */
    public abstract void onSetAlias(Context context, final PushMessageModel message);


    /**
     * 当接收到推送的token的时候会调用此方法。
     */
    public abstract void onToken(Context context, final PushMessageModel message);

    /**
     * 当接收到Extra信息的时候，会调用此方法。
     */
    public void onExtra(Context context, Intent intent, final PushMessageModel message){

    }

    /***
     * 接收到通知栏消息时会调用此方法。
     * @param message
     * 消息内容{@link PushMessageModel}
     */
    @Deprecated
    public void onNotificationMessageArrived(Context context, final PushMessageModel message){

    }

    /**
     * 接收到通知栏消息被点击时会调用此方法。
     */
    public abstract void onNotificationMessageClicked(Context context, final PushMessageModel message);

    /**
     * 接收到透传消息的时候，会调用此方法。
     */
    public abstract void onReceivePassThroughMessage(Context context, final PushMessageModel message);

}
