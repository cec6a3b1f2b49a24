/*
 * Robolectric tests for the wake-up path. Broadcasts that reach PushBroadcastReceiver, directly or
 * through OreoCompatReceiver, should start PushBrowserService with a keep_alive_type that names
 * the trigger. They should not start it again when the service is already running. drain delivers
 * the broadcast on the main looper, then waits for the receiver's worker, so the started-service
 * queue is read only after that work is done.
 */
package com.qihoo.browser.pushmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.qihoo.browser.compat.OreoCompatReceiver;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushWakeUpTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers pending broadcasts, then waits until the receiver's worker thread has done its work. */
    private void drain() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // drain relies on the worker running posted tasks in order: once this task runs, the work
        // the broadcast posted before it has finished; await gives up after 5 s without failing
        // and leaves the report to the asserts.
        final CountDownLatch done = new CountDownLatch(1);
        PushBroadcastReceiver.post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        done.await(5, TimeUnit.SECONDS);
    }

    @Test
    public void heartbeatStartsPushServiceAndKeepAlive() throws Exception {
        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(new Intent("com.qihoo.browser.heartbeat").setPackage(app.getPackageName()));
        drain();

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(PushBrowserService.class.getName(), started.getComponent().getClassName());
        assertEquals("KeepAlive_HEARTBEAT", started.getStringExtra("keep_alive_type"));
        // Exactly one account of this type must exist after the heartbeat; two would mean it was
        // added twice.
        assertEquals(1, AccountManager.get(app).getAccountsByType("com.qh.mse.account").length);
    }

    @Test
    public void runtimeCompatReceiverStartsPushServiceOnConnectivityChange() throws Exception {
        // as LauncherApplication registers it at run time (no implicit broadcast reaches the manifest
        // receiver from API 26)
        OreoCompatReceiver compat = new OreoCompatReceiver();
        compat.addCompatClass(PushBroadcastReceiver.class.getName());
        compat.addServiceClass(PushBroadcastReceiver.class.getName());
        compat.addReceiverClass(PushBroadcastReceiver.class.getName());
        // onReceive is called directly on the compat receiver, so no registration is needed and it
        // forwards the connectivity intent itself.
        compat.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        drain();

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(PushBrowserService.class.getName(), started.getComponent().getClassName());
        assertEquals("KeepAlive_ConnChg", started.getStringExtra("keep_alive_type"));
        // added as compat, service and receiver class: still one start for one broadcast
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void runningPushServiceIsNotStartedAgain() throws Exception {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PushBrowserService.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow now lists PushBrowserService among the running services, which the receiver
        // is expected to check before starting it.
        shadowOf(am).setServices(Collections.singletonList(running));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        drain();

        // Boot completed would otherwise start the service; a null next start shows the running
        // check stopped it.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
