/*
 * Runs the lifecycle of an account service. start() creates the in-use marker, the account store,
 * the binder stub and an event dispatcher, unless a stop file exists in the files directory;
 * stop() tears the dispatcher and stub down. onBind hands out the stub only for intents whose
 * "sdk_version" extra is at least 1. It also starts a background scan of other packages that
 * declare the same service action with a version meta-data entry. Packages that pass a caller
 * check are collected in pendingPackages, and the list is published to DismissableFragment's
 * static field when the scan finishes.
 */
package launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AccountServiceManager
{
  private AccountServiceStub stub;
  /**
   * Guards init and release so that repeated start() or stop() calls each run only once per cycle.
   */
  private boolean started;
  private DismissableFragment store;
  private final Context context;
  /**
   * Entries are only ever added here; scanServices skips packages already in the list before
   * calling checkService.
   */
  private List<String> pendingPackages = new ArrayList();

  /**
   * Must stay declared before connector, because field initializers run in textual order and
   * connector is built from this listener.
   */
  private final ServiceEventDispatcher.Listener listener = new ServiceEventDispatcher.Listener()
  {
    @Override
    public void onEvent(int event, String packageName)
    {
      AccountServiceManager.this.handleEvent(event, packageName);
    }
  };
  private final ServiceEventDispatcher connector = new ServiceEventDispatcher(this.listener);

  public AccountServiceManager(Context context)
  {
    this.context = context;
  }

  public void start()
  {
    File stopFile = AccountStateFiles.getStopFile(this.context);

    // A null path or a missing stop file both mean the service is enabled.
    if ((stopFile == null) || (!stopFile.exists())) {
      if (!this.started) {
        this.started = true;
        init();
      }
    }
  }

  public void stop()
  {
    if (this.started) {
      this.started = false;
      release();
    }
  }

  /**
   * Binding is refused with null when the intent is null, the stop file exists, or sdk_version is
   * below 1. For example, an intent without the extra reads 0 and is refused.
   */
  public IBinder onBind(Intent intent)
  {
    if (intent == null) {
      return null;
    }

    File stopFile = AccountStateFiles.getStopFile(this.context);
    if ((stopFile != null) && (stopFile.exists())) {
      return null;
    }

    int sdkVersion = intent.getIntExtra("sdk_version", 0);

    if (sdkVersion < 1) {
      return null;
    }
    // The scan runs asynchronously, so the stub is returned before pendingPackages has been
    // filled.
    new BackgroundTask<Void, Void, Void>()
    {
      @Override
      protected Void doInBackground(Void[] results)
      {
        AccountServiceManager.this.scanServices();
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        if ((AccountServiceManager.this.pendingPackages != null) && (AccountServiceManager.this.pendingPackages.size() > 0))
          for (int i = 0; i < AccountServiceManager.this.pendingPackages.size(); i++) {
            ;
          }
        // Publishes the list reference to the static field only after the scan has finished.
        DismissableFragment.pendingPackages = AccountServiceManager.this.pendingPackages;
      }
    }
    .execute(new Void[0]);

    return this.stub;
  }

  /**
   * Finds services answering the start-service action, with meta-data requested so checkService
   * can read the version. Any failure ends the scan silently and keeps the packages already added.
   */
  private void scanServices() {
    try {
      PackageManager pm = this.context.getPackageManager();
      List<ResolveInfo> resolveInfoList = PackageQueries.queryServices(pm, new Intent("com.qihoo360.accounts.action.START_SERVICE"), PackageManager.GET_META_DATA);
      for (ResolveInfo resinfo : resolveInfoList) {
        ServiceInfo serviceInfo = resinfo.serviceInfo;
        if (this.pendingPackages.indexOf(serviceInfo.packageName) < 0)
          checkService(this.context.getPackageManager(), resinfo, serviceInfo.packageName);
      }
    }
    catch (Throwable e)
    {
    }
  }

  /**
   * Returns early when the version meta-data is empty or unreadable, and when the package's own
   * stop file exists. If the package lookup or the stop-file check throws, execution falls through
   * and the package is still validated by isValidPackage.
   */
  public void checkService(PackageManager pm, ResolveInfo resinfo, String packageName)
  {
    String version = null;
    try {
      version = resinfo.serviceInfo.metaData.getString("com.qihoo360.accounts.service.VERSION");
    }
    catch (Throwable e) {
    }
    if (TextUtils.isEmpty(version)) {
      return;
    }
    try
    {
      PackageQueries.getPackageInfo(pm, packageName, 0);
      File file = AccountStateFiles.getStopFileForService(this.context, resinfo);
      if ((file != null) && (file.exists())) {
        return;
      }

    }
    catch (Throwable tr)
    {
    }

    if (isValidPackage(packageName))
      this.pendingPackages.add(packageName);
  }

  /**
   * A package counts as valid only when CallerCheck accepts the caller and its record is
   * registered.
   */
  private boolean isValidPackage(String packageName)
  {
    CallerCheck callerCheck = new CallerCheck(packageName);
    if (!callerCheck.isCallerValid(this.context)) {
      return false;
    }
    if (!callerCheck.getRecord().isRegistered()) {
      return false;
    }
    return true;
  }

  /**
   * The order matters: the stub needs the store. release() also relies on stub being set, and only
   * this method sets it.
   */
  private final void init()
  {
    AccountStateFiles.createInUseMarker(this.context);
    this.store = new DismissableFragment(this.context);
    this.stub = new AccountServiceStub(this.context, this.store);
    this.connector.start(this.context);
  }

  private final void release()
  {
    this.connector.stop(this.context);
    this.stub.release();
  }

  /**
   * Only event 3 has an effect, and it drops that package from the store; all other events are
   * ignored.
   */
  private final void handleEvent(int event, String packageName)
  {
    if (event != 3) {
      return;
    }
    this.store.removePackage(packageName);
  }
}
