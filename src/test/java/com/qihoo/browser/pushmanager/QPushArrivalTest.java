/*
 * Robolectric tests for push messages that arrive through the manufacturer push layer.
 * PushMessageManager sends a model and QPushMessageReceiver hands it to QPushInnerService. That
 * service either starts PushBrowserService with the payload or opens an activity for a click
 * action. deliver and runInnerService drive this chain by hand, because services only queue as
 * start intents until a test builds them. Further tests check that a message whose service start
 * was refused is not replayed, that a vendor registration token is stored and logged, and that
 * MiuiPushManager writes its keys and accept window to the mipush preferences.
 */
package com.qihoo.browser.pushmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.QPushInnerService;
import com.qihoo.qpush.QPushMessageReceiver;
import com.taldalor.TaldaLorManager;
import com.velvarix.MiuiPushManager;

import launcher.Logger2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QPushArrivalTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The push SDK's broadcast reaches QPushMessageReceiver, which hands it to QPushInnerService: run it. */
    private void deliver(PushMessageModel model) throws Exception {
        // sendMessage sends the model on its way; runInnerService then picks up the start intent
        // the receiver made from it.
        PushMessageManager.getInstance().sendMessage(app, model);
        runInnerService();
    }

    private static PushMessageModel urlClick(String url) {
        PushMessageModel model = new PushMessageModel();
        model.messageSource = "qihoo";
        model.messageType = "key_notification_action";
        // laterAction 3 makes the inner service open jumpTo with ACTION_VIEW, as
        // clickActionThreeOpensTheUrl asserts.
        model.laterAction = 3;
        model.jumpTo = url;
        return model;
    }

    private void runInnerService() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Only the next started service is taken, so any earlier starts must already have been
        // consumed; the message fails fast if the receiver started nothing.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("QPushInnerService not started", started);
        assertEquals(QPushInnerService.class.getName(), started.getComponent().getClassName());
        ServiceController<QPushInnerService> controller = Robolectric.buildService(QPushInnerService.class, started);
        controller.create().startCommand(0, 1);
        // IntentService works on its own thread and stops itself when done
        for (int i = 0; i < 250 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            // Polls up to 250 times every 20 ms, about 5 s, idling the main looper each round so
            // results the worker posts back can run; on timeout it returns and the test's own
            // asserts report.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void passThroughMessageGoesToPushService() throws Exception {
        PushMessageModel model = new PushMessageModel();
        model.messageId = "m1";
        model.messageSource = "xiaomi";
        model.messageType = "key_receive_through_message";
        model.content = "{\"push_id\":\"p42\",\"title\":\"Hello\",\"content\":\"World\"}";
        // The source value must map to push_source MI_PUSH, and the content must arrive unchanged
        // as push_content.
        deliver(model);

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(PushBrowserService.class.getName(), started.getComponent().getClassName());
        assertEquals("MI_PUSH", started.getStringExtra("push_source"));
        assertEquals(model.content, started.getStringExtra("push_content"));
    }

    @Test
    public void clickActionThreeOpensTheUrl() throws Exception {
        deliver(urlClick("https://news.example/a"));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://news.example/a", opened.getDataString());
    }

    @Test
    public void messageWhoseServiceStartFailedIsNotHandledLater() throws Exception {
        PushMessageModel refused = urlClick("https://news.example/old");
        Intent intent = new Intent(PushMessageManager.ACTION_MESSAGE);
        intent.putExtra("key_message_type", refused.messageType);
        intent.putExtra("key_message", refused);
        // e.g. a start refused while the app is in the background
        new QPushMessageReceiver().onReceive(new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service");
            }
        }, intent);

        // If the refused message were kept and replayed with this one, the old URL would be the
        // first started activity; the assert expects the new one.
        deliver(urlClick("https://news.example/new"));

        assertEquals("https://news.example/new", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void clickActionTwoOpensTheActivityWithJumpData() throws Exception {
        PushMessageModel model = new PushMessageModel();
        model.messageSource = "qihoo";
        model.messageType = "key_notification_action";
        model.laterAction = 2;
        model.jumpTo = "com.qihoo.browser.launcher.LauncherActivity";
        // jumpData is a JSON array string that must reach the activity unchanged under the
        // jumpData extra.
        model.jumpData = "[{\"push_id\":\"p7\",\"jump_data\":\"x\"}]";
        deliver(model);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(model.jumpTo, opened.getComponent().getClassName());
        assertEquals(model.jumpData, opened.getStringExtra("jumpData"));
    }

    @Test
    public void oppoTokenReachesTheReceiver() throws Exception {
        // Logging is switched on so the receiver's log line can be found in ShadowLog below.
        Logger2.setEnabled(true);
        TaldaLorManager manager = new TaldaLorManager(app);
        manager.register(app);
        // the HeyTap push service answers the registration through the manager, its callback
        String token = "oppo-token-1";
        // Result code 0 with the token; the receiver then starts QPushInnerService, which is run
        // here just like a delivered message.
        manager.onRegister(0, token);
        runInnerService();

        assertEquals(token, app.getSharedPreferences("qpush_commands", Context.MODE_PRIVATE).getString("manufacturer_token", null));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QPushMessageReceiver")) {
            // Any item under the receiver's tag that starts with the prefix checked here and
            // contains the token counts; the |= keeps the flag true once found.
            logged |= item.msg.startsWith("oppo") && item.msg.contains(token);
        }
        assertTrue(logged);
    }

    @Test
    public void miuiKeysComeFromMetaDataAndSilentTimeSetsTheAcceptWindow() {
        MiuiPushManager manager = new MiuiPushManager(app);
        manager.register(app);
        SharedPreferences mipush = app.getSharedPreferences("mipush", Context.MODE_PRIVATE);
        // register writes the app id it read into the mipush preferences.
        assertEquals("YOUR_MIPUSH_APP_ID", mipush.getString("app_id", null));

        // The window is stored in h:m-h:m form; silent hours 22 to 8 must give exactly 6:0-22:0.
        manager.setSilentTime(app, 22, 8);
        assertEquals("6:0-22:0", mipush.getString("accept_time", null));
        manager.turnOffPush(app);
        // Even after turnOffPush, paused must read false once this call has run.
        manager.setSilentTime(app, 22, 0);
        assertFalse(mipush.getBoolean("paused", true));
    }
}
