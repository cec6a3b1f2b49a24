/*
 * Runs push callbacks on a worker thread for broadcasts caught by QPushReceiver. The receiver
 * starts this service and adds a ReceiveTask, made of the broadcast intent and the receiver, to a
 * static queue. Each onHandleIntent polls one task, reads the message type and PushMessageModel
 * from that task's intent, and calls the matching QPushReceiver method with the service as
 * Context. Message, notification, token and click actions also report a realtime event through
 * QDasManager. The service intent carries no data of its own, so starts and queued tasks pair up
 * only by count.
 */
package com.qihoo.pushsdk.cx;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.utils.NotificationUtil;
import com.qihoo.qdas.QDasManager;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * IntentService handles intents one at a time on a single worker thread, so tasks are dispatched
 * strictly in sequence.
 */
public class QPushInnerService extends IntentService {
    /**
     * The queue is static and concurrent because receivers add tasks from the main thread while
     * the worker thread polls it, and it outlives any single service instance within the process.
     */
    private static ConcurrentLinkedQueue<ReceiveTask> pendingTasks = new ConcurrentLinkedQueue<> ();

    public static void enqueue(ReceiveTask task) {
        // ConcurrentLinkedQueue rejects null elements, so a null task is dropped here rather than
        // throwing into the receiver.
        if (task != null){
            pendingTasks.add(task);
        }
    }

    public QPushInnerService() {
        super("QPushInnerService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        // Takes the oldest queued task, whichever start triggered this run; with an empty queue
        // the run does nothing.
        ReceiveTask task = pendingTasks.poll();
        if (task == null) {
            return;
        }

        try {
            QPushReceiver qPushReceiver = task.getReceiver();
            Intent arrivedIntent = task.getIntent();

            if (qPushReceiver == null || arrivedIntent == null) {
                return;
            }
            String action = arrivedIntent.getStringExtra("key_message_type");
            try {
                // A missing or non-PushMessageModel key_message skips the task entirely, even for
                // the connect and disconnect actions that never use the message.
                if (arrivedIntent.getSerializableExtra("key_message") instanceof PushMessageModel) {
                    PushMessageModel message = (PushMessageModel) arrivedIntent.getSerializableExtra("key_message");
                    if (message == null) {
                        return;
                    }
                    if ("key_on_connected".equals(action)) {
                        qPushReceiver.onConnected(this);
                    } else if ("key_on_disconnected".equals(action)) {
                        qPushReceiver.onDisconnected(this);
                    } else if ("key_on_set_alias".equals(action)) {
                        qPushReceiver.onSetAlias(this, message);
                    } else if ("key_on_extra".equals(action)) {
                        qPushReceiver.onExtra(this, arrivedIntent, message);
                    } else {
                        // Only the message, notification, token and fallback click paths reach
                        // this point, and each analytics event carries messageId and sourceType.
                        String key = null;
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("messageId", message.messageId);
                        params.put("sourceType", message.messageSource);

                        if ("key_receive_through_message".equals(action)) {
                            key = "key_receive_through_message";
                            qPushReceiver.onReceivePassThroughMessage(this, message);
                        } else if ("key_notification_arrived".equals(action)) {
                            key = "key_notification_arrived";
                            qPushReceiver.onNotificationMessageArrived(this, message);
                        } else if ("key_notification_clicked".equals(action)) {
                            key = "key_notification_clicked";
                            qPushReceiver.onNotificationMessageClicked(this, message);
                        } else if ("key_on_token".equals(action)) {
                            key = "key_on_token";
                            qPushReceiver.onToken(this, message);
                        } else {
                            // Any unlisted action is treated as a click whose follow-up depends on
                            // laterAction: 1 opens the app, 2 an app activity, 3 the system
                            // browser, and 4 only calls the receiver. For example, laterAction 3
                            // calls onNotificationMessageClicked, then openSystemWeb, and reports
                            // key_notification_clicked with laterAction 3.
                            if (message.laterAction == 2) {
                                qPushReceiver.onNotificationMessageClicked(this, message);
                                NotificationUtil.openAppActivity(getApplicationContext(), message);
                                key = "key_notification_clicked";
                                params.put("laterAction", 2);
                            } else if (message.laterAction == 3) {
                                qPushReceiver.onNotificationMessageClicked(this, message);
                                NotificationUtil.openSystemWeb(getApplicationContext(), message);
                                key = "key_notification_clicked";
                                params.put("laterAction", 3);
                            } else if (message.laterAction == 4) {
                                qPushReceiver.onNotificationMessageClicked(this, message);
                                key = "key_notification_clicked";
                                params.put("laterAction", 4);
                            } else if (message.laterAction == 1) {
                                qPushReceiver.onNotificationMessageClicked(this, message);
                                NotificationUtil.openApp(getApplicationContext(), message);
                                key = "key_notification_clicked";
                                params.put("laterAction", 1);
                            }
                        }
                        // With a laterAction outside 1 to 4, no callback runs and the event is
                        // sent with key still null.
                        QDasManager.onRealtimeEvent(this, key, params);
                    }
                }

            } catch (Exception e) {
                // An exception from a callback is printed and reported under error_qihoo, and
                // later tasks are still processed.
                e.printStackTrace();
                QDasManager.onError(this, e, "error_qihoo");
            }

        } catch (Throwable e) {
            // The outer handler catches Throwable, so Errors that the inner Exception handler lets
            // through are reported too.
            QDasManager.onError(this, e, "error_qihoo");
        }
    }
}
