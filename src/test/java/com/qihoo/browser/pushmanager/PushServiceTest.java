/*
 * Robolectric tests that drive PushBrowserService with the pushx.apk plug-in installed before each
 * test, then check what ends up in the NotificationManager shadow. Each test starts or binds the
 * service and then polls, because the plug-in loads on another thread. Some tests poll with
 * waitFor, which counts notifications; others watch the static PushBrowserService.sLoadStep for a
 * step marker. The push helper builds the JSON payload that both the start path and the bound
 * command path carry. Notifications and foreground state are read back through Robolectric
 * shadows.
 */
package com.qihoo.browser.pushmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.qihoo.browser.plugin.PluginTestFiles;
import com.qihoo.browser.push.IPush;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void installPushPlugin() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null install result fails setup, so no test runs its service without the plug-in file.
        assertNotNull(PluginTestFiles.install("pushx.apk"));
    }

    /** The plug-in is loaded off the main thread and then gets the calls queued meanwhile. */
    private void waitFor(int notificationCount) throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about 5 s, and stops early once enough
        // notifications are posted; on timeout it returns quietly, so the callers still assert the
        // count.
        for (int i = 0; i < 250 && shadowOf(notifications).size() < notificationCount; i++) {
            Thread.sleep(20);
            // Idling the main looper runs the work the loader thread posted back to it; sleeping
            // alone would leave those messages waiting.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String push(String id, String title) {
        // Values are joined without escaping, so id and title must hold no quotes or backslashes;
        // the id also ends the url, e.g. id p1 gives a url ending in /p1, which the first test
        // expects as the notification's data.
        return "{\"push_id\":\"" + id + "\",\"title\":\"" + title + "\",\"content\":\"text\",\"url\":\"https://news.example/" + id + "\"}";
    }

    @Test
    public void pushedContentBecomesANotificationThroughThePlugin() throws Exception {
        PushUtils.startPushService(app, "MI_PUSH", push("p1", "Hello"), false);
        // Under Robolectric the start is only recorded, so the test builds the service from that
        // intent and runs onStartCommand itself.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(PushBrowserService.class, started).create().startCommand(0, 1);
        waitFor(1);

        assertEquals(1, shadowOf(notifications).size());
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        // The saved intent of the content PendingIntent is what a tap would open; its data must be
        // the payload's url.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("https://news.example/p1", open.getDataString());
    }

    @Test
    public void boundCommandCarriesTheIntentToThePlugin() throws Exception {
        ServiceController<PushBrowserService> controller = Robolectric.buildService(PushBrowserService.class).create();
        // The static marker outlives earlier tests, so it is cleared before binding and the poll
        // below sees only steps of this load.
        PushBrowserService.sLoadStep = "";
        IBinder binder = controller.get().onBind(new Intent());
        // "ob2": the plug-in is loaded and got the queued onBind
        for (int i = 0; i < 250 && !PushBrowserService.sLoadStep.contains("ob2"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Intent intent = new Intent(app, PushBrowserService.class).putExtra("push_content", push("p2", "Bound"));
        Bundle extras = new Bundle();
        // The command carries the whole intent as a URI string under bundle_extra_intent, so the
        // payload travels inside that intent's extras.
        extras.putString("bundle_extra_intent", intent.toUri(Intent.URI_INTENT_SCHEME));
        IPush.Stub.asInterface(binder).doCommand(0, extras);
        waitFor(1);

        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Bound", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void notificationCommandPutsServiceInForegroundAndBack() {
        Notification notification = new Notification.Builder(app, "push").setSmallIcon(PushR.drawable.push_notification_small_icon).build();
        // A show_notification start with id 7 must leave the service in the foreground with that
        // id.
        ServiceController<PushBrowserService> controller = Robolectric.buildService(PushBrowserService.class,
                new Intent().putExtra("command_push_service", "show_notification")
                        .putExtra("notification", notification).putExtra("notificationID", 7)).create().startCommand(0, 1);
        assertEquals(7, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertTrue(!shadowOf(controller.get()).isForegroundStopped());

        // The same controller gets a second start with start id 2, so the remove command reaches
        // the instance that went foreground.
        controller.withIntent(new Intent().putExtra("command_push_service", "remove_notification")).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }
}
