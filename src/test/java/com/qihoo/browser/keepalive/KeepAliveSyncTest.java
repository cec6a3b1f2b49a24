/*
 * Checks the keep-alive setup built around the account type com.qh.mse.account. The authenticator
 * and sync services return binders for the platform interfaces. Binding the sync service, or
 * querying the provider with a path, adds the account, makes it syncable with automatic and
 * periodic sync, and schedules one periodic WorkerService job. The pref_keep_alive setting turns
 * sync and the job off again, and a job run broadcasts the heartbeat within the app. Each test
 * starts from Robolectric's fresh application state, so a count of one means exactly one
 * registration.
 */
package com.qihoo.browser.keepalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.qihoo.browser.keepalive.account.AuthenticationService;
import com.qihoo.browser.keepalive.account.SyncService;
import com.qihoo.browser.keepalive.scheduler.WorkerService;

import java.lang.reflect.Constructor;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveSyncTest {
    /**
     * The same authority is used for the sync adapter and for the content provider queried below.
     */
    private static final String AUTHORITY = "com.qh.mse.account.syncprovider";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Account equality compares the name and the type, so this instance matches the account that
     * the code under test adds.
     */
    private final Account account = new Account("Browser", "com.qh.mse.account");

    private JobScheduler jobs() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Test
    public void authenticationServiceReturnsAuthenticatorBinder() throws Exception {
        IBinder binder = Robolectric.buildService(AuthenticationService.class).create().get()
                .onBind(new Intent("android.accounts.AccountAuthenticator"));
        // The interface descriptor shows that the binder is the platform authenticator stub, not
        // some other binder.
        assertEquals("android.accounts.IAccountAuthenticator", binder.getInterfaceDescriptor());
    }

    @Test
    public void syncServiceMakesTheAccountSyncableAndSchedulesTheJob() throws Exception {
        // Binding alone triggers the account, sync and job setup that is checked below. No other
        // call is made.
        IBinder binder = Robolectric.buildService(SyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"));
        assertEquals("android.content.ISyncAdapter", binder.getInterfaceDescriptor());

        assertEquals(1, AccountManager.get(app).getAccountsByType("com.qh.mse.account").length);
        assertEquals(1, ContentResolver.getIsSyncable(account, AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(account, AUTHORITY));
        assertEquals(1, ContentResolver.getPeriodicSyncs(account, AUTHORITY).size());
        List<JobInfo> pending = jobs().getAllPendingJobs();
        assertEquals(1, pending.size());
        assertEquals(WorkerService.class.getName(), pending.get(0).getService().getClassName());
        assertTrue(pending.get(0).isPeriodic());
    }

    @Test
    public void providerQueryWithPathStartsKeepAliveButEmptyPathDoesNot() {
        // A query on the bare authority, with no path, must leave the account unregistered.
        app.getContentResolver().query(Uri.parse("content://" + AUTHORITY), null, null, null, null);
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.qh.mse.account").length);

        // The "/startapp" path runs the setup, adding the account and scheduling exactly one job.
        app.getContentResolver().query(Uri.parse("content://" + AUTHORITY + "/startapp"), null, null, null, null);
        assertEquals(1, AccountManager.get(app).getAccountsByType("com.qh.mse.account").length);
        assertEquals(1, jobs().getAllPendingJobs().size());
    }

    @Test
    public void turningTheSettingOffStopsSyncAndJob() {
        KeepAliveManager.start(app, 0);
        assertTrue(ContentResolver.getSyncAutomatically(account, AUTHORITY));

        // The setting is stored as the string "false" rather than as a boolean. refresh then
        // removes the automatic sync, the periodic sync and the pending job.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_keep_alive", "false").commit();
        KeepAliveManager.getInstance().refresh();
        assertFalse(ContentResolver.getSyncAutomatically(account, AUTHORITY));
        assertEquals(0, ContentResolver.getPeriodicSyncs(account, AUTHORITY).size());
        assertEquals(0, jobs().getAllPendingJobs().size());
    }

    @Test
    public void jobRunSendsTheHeartbeat() throws Exception {
        WorkerService service = Robolectric.buildService(WorkerService.class).create().get();
        // A false result from onStartJob tells the scheduler that no work is still running for
        // this job.
        assertFalse(service.onStartJob(jobParameters(2)));

        List<Intent> sent = shadowOf((Application) app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.qihoo.browser.heartbeat", sent.get(0).getAction());
        // The package is set to the app's own package, which keeps the broadcast inside the app.
        assertEquals(app.getPackageName(), sent.get(0).getPackage());
    }

    /** JobParameters has no public constructor: the first int is the job id. */
    private static JobParameters jobParameters(int jobId) throws Exception {
        // Takes the declared constructor with the most parameters. Ties keep the first one seen,
        // since the order from getDeclaredConstructors is unspecified.
        Constructor<?> ctor = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (ctor == null || c.getParameterCount() > ctor.getParameterCount()) {
                ctor = c;
            }
        }
        Class<?>[] types = ctor.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        // Fills only int, boolean and long parameters. The first int gets jobId and later ints get
        // 0, while object parameters stay null. For example, (int, Object, int, boolean) with
        // jobId 2 becomes (2, null, 0, false).
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = idSet ? 0 : jobId;
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == long.class) {
                args[i] = 0L;
            }
        }
        // The constructor is not public, so it has to be made accessible before newInstance.
        ctor.setAccessible(true);
        return (JobParameters) ctor.newInstance(args);
    }
}
