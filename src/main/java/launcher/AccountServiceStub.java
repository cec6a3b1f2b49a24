/*
 * Implements the binder interface that client packages call to read and change accounts held in a
 * DismissableFragment store. Every account call first refuses work when the stop file exists. It
 * then asks ClientAuthorizer for the caller's ClientRecord and throws SecurityException when that
 * record lacks client, read or write rights. The authorization entry point stores the client's
 * permission state, replies through the callback, and posts a message so syncPackage runs later
 * through the handler. syncPackage sends a one-entry package description, built from the caller's
 * first signature and version, to MobileAppChecker. The reply is stored as the client's record and
 * saved.
 */
package launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class AccountServiceStub extends com.qihoo360.accounts.a.a_2
{
  private static final String TAG = "mi";
  private final Context context;
  private final PackageManager packageManager;
  /**
   * Holds a ClientRecord per package; release() persists these records through saveClients.
   */
  private ClientAuthorizer permissionChecker;
  DismissableFragment store;
  /**
   * Resolved once in the constructor, but its existence is rechecked on every call in
   * checkServiceEnabled. Creating or deleting the file therefore takes effect without rebinding.
   */
  private final File stopFile;
  /**
   * Handles message code 1, which carries a package name in obj; other codes are ignored.
   */
  private final Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case 1:
        AccountServiceStub.this.syncPackage((String)msg.obj);
        break;
      }
    }
  };

  AccountServiceStub(Context context, DismissableFragment store) {
    this.context = context;
    this.store = store;
    this.packageManager = this.context.getPackageManager();
    this.permissionChecker = new ClientAuthorizer(this.context, "D98CAC33C34F4862DBC7B7F2B8B568DB.dat");
    this.stopFile = AccountStateFiles.getStopFile(this.context);
  }

  /**
   * Persists client records only; the account store is left untouched.
   */
  public final void release() {
    if (this.permissionChecker != null)
      this.permissionChecker.saveClients(this.context);
  }

  @Override
  public void a(String packageName, final com.qihoo360.accounts.b callback)
    throws RemoteException
  {
    this.permissionChecker.handleAuthRequest(this.context, packageName, this.packageManager, new AuthCallback()
    {
      @Override
      public void onResult(Bundle result) throws RemoteException
      {
        if (callback != null)
          callback.a(result);
      }

      @Override
      public void onError(int results, int errorCode, String errorString)
        throws RemoteException
      {
        if (callback != null)
          callback.a(results, errorCode, errorString);
      }

      @Override
      public void onClientRecord(ClientRecord record) throws RemoteException
      {
        // When the fetched record denies the client, an empty record is stored and the callback
        // gets error detail 20020. Execution then continues.
        if (!record.isClientPermitted()) {
          AccountServiceStub.this.permissionChecker.putClient(packageName, ClientRecord.empty(packageName));
          if (callback != null)
            callback.a(10002, 20008, Integer.toString(20020));
        }
        // The branch checks whatever record is now stored for the package, which includes an empty
        // one put just above.
        ClientRecord permittedRecord = AccountServiceStub.this.permissionChecker.getClient(packageName);

        if ((permittedRecord != null) && (!permittedRecord.isClientPermitted())) {
          if (callback != null)
            callback.a(10002, 20008, Integer.toString(20021));
        }
        else
        {
          // The fetched record replaces the stored one, and a null result is sent, only when the
          // stored record is absent or permitted.
          AccountServiceStub.this.permissionChecker.putClient(packageName, record);
          if (callback != null)
            callback.a(null);
        }
        // An incomplete ClientConfig sends an extra 20021 error even after a success reply was
        // sent.
        ClientConfig config = ClientConfig.getCurrent();
        if ((config.isIncomplete()) && 
          (callback != null)) {
          callback.a(10002, 20008, Integer.toString(20021));
        }

        // Defers syncPackage to the handler instead of running it inside this callback.
        AccountServiceStub.this.handler.obtainMessage(1, packageName).sendToTarget();
      }
    });
  }

  @Override
  public QihooAccount[] b(String packageName, com.qihoo360.accounts.b callback)
    throws RemoteException
  {
    checkServiceEnabled();
    // Operation 4 requires read permission; a denied check throws before the store is touched.
    checkPermission(packageName, 4, callback);
    return this.store.getAccounts(packageName);
  }

  @Override
  public void a(Bundle options, String packageName, com.qihoo360.accounts.b callback)
  {
    throw new RuntimeException("The interface:addAccount without implementation, not available!");
  }

  @Override
  public void c(QihooAccount account, String packageName, com.qihoo360.accounts.b callback)
    throws RemoteException
  {
    checkServiceEnabled();
    // Operation 8 requires write permission.
    checkPermission(packageName, 8, callback);
    this.store.saveAccount(account);
  }

  @Override
  public boolean a(QihooAccount account, String packageName, com.qihoo360.accounts.b callback) throws RemoteException
  {
    // Only accounts whose a() value equals "default_360" can be removed. Any other account returns
    // false before the enabled and permission checks run.
    if (!account.a().equals("default_360")) {
      return false;
    }
    checkServiceEnabled();
    checkPermission(packageName, 8, callback);
    return this.store.removeAccount(account, packageName);
  }

  @Override
  public boolean b(QihooAccount account, String packageName, com.qihoo360.accounts.b callback)
    throws RemoteException
  {
    checkServiceEnabled();
    checkPermission(packageName, 8, callback);
    return this.store.updateAccount(account, packageName);
  }

  @Override
  public String a(QihooAccount account, String key, String packageName, com.qihoo360.accounts.b callback)
    throws RemoteException
  {
    checkServiceEnabled();
    checkPermission(packageName, 4, callback);
    // An empty key is reported as error 20015 when a callback exists; otherwise it is thrown as
    // IllegalArgumentException.
    if (TextUtils.isEmpty(key)) {
      if (callback != null)
        safeCallback(callback, 10002, 20015, null);
      else {
        throw new IllegalArgumentException("[getUserData] key is empty");
      }
      return null;
    }
    return this.store.getUserData(account, key);
  }

  @Override
  public void a(QihooAccount account, String key, String value, String packageName, com.qihoo360.accounts.b callback)
    throws RemoteException
  {
    checkServiceEnabled();
    checkPermission(packageName, 8, callback);
    if (TextUtils.isEmpty(key)) {
      if (callback != null)
        safeCallback(callback, 10002, 20015, null);
      else {
        throw new IllegalArgumentException("key is null!");
      }
      return;
    }

    // Values longer than 128 characters are rejected with 20018 and not stored. A null value
    // passes through to setUserData.
    if ((value != null) && (value.length() > 128)) {
      if (callback != null)
        safeCallback(callback, 10002, 20018, null);
      return;
    }
    this.store.setUserData(account, key, value);
  }

  @Override
  public boolean a()
  {
    return true;
  }

  /**
   * Throws instead of returning a flag, so every public method stops at its first statement while
   * the service is disabled.
   */
  private final void checkServiceEnabled() {
    if ((this.stopFile != null) && (this.stopFile.exists()))
      throw new IllegalStateException("disabled service do nothing");
  }

  // operation is a bit mask: 4 needs read permission, 8 needs write permission
  private final void checkPermission(String packageName, final int operation, final com.qihoo360.accounts.b callback)
    throws RemoteException
  {
    // Checks run in the order client, read, write. Each failure reports 20009, 20010 or 20011 to
    // the callback and then throws SecurityException from the record callback. An operation value
    // of 12 would need both read and write.
    this.permissionChecker.checkAuthorized(this.context, packageName, this.packageManager, new AuthCallback()
    {
      @Override
      public void onResult(Bundle result) throws RemoteException {
        if (callback != null)
          callback.a(result);
      }

      @Override
      public void onError(int results, int errorCode, String errorString) {
        if (callback != null)
          AccountServiceStub.this.safeCallback(callback, results, errorCode, errorString);
      }

      @Override
      public void onClientRecord(ClientRecord record) {
        if (!record.isClientPermitted()) {
          if (callback != null)
            AccountServiceStub.this.safeCallback(callback, 10002, 20009, null);
          throw new SecurityException("Permission Deny: Need client permission");
        }if (((operation & 0x4) != 0) && (!record.canRead())) {
          if (callback != null)
            AccountServiceStub.this.safeCallback(callback, 10002, 20010, null);
          throw new SecurityException("Permission Deny: Need read permission");
        }if (((operation & 0x8) != 0) && (!record.canWrite())) {
          if (callback != null)
            AccountServiceStub.this.safeCallback(callback, 10002, 20011, null);
          throw new SecurityException("Permission Deny: Need write permission");
        }
      }
    });
  }

  /**
   * Swallows RemoteException so that a failed delivery does not replace the error being reported.
   */
  private final void safeCallback(com.qihoo360.accounts.b callback, int results, int errorCode, String errorString) {
    try { callback.a(results, errorCode, errorString); }
    catch (RemoteException e)
    {
    }
  }

  /**
   * Returns early on an empty name or an incomplete config. A package with no signatures gets an
   * empty record and is never queried.
   */
  private final void syncPackage(String packageName)
  {
    if (TextUtils.isEmpty(packageName))
      return;
    ClientConfig config = ClientConfig.getCurrent();
    if (config.isIncomplete())
      return;
    List packageInfos = new ArrayList();
    AppPackageInfo info = new AppPackageInfo();
    String[] signatures = SignatureUtils.getSignatures(this.context, packageName);
    if ((signatures == null) || (signatures.length <= 0)) {
      this.permissionChecker.putClient(packageName, ClientRecord.empty(packageName));
      return;
    }

    info.sig = signatures[0];
    // The id is the package name's hashCode. QueryCallback compares the reply's id against it to
    // match the reply to this request.
    info.id = packageName.hashCode();
    info.pkg = packageName;
    try {
      // If the version lookup fails, ver stays unset and the request is still sent.
      info.ver = Integer.toString(PackageQueries.getPackageInfo(this.context.getPackageManager(), packageName, 0).versionCode);
    }
    catch (Throwable e) {
    }
    packageInfos.add(info);
    new MobileAppChecker(this.context, config, new QueryCallback(info)).checkMobileApps(AppPackageInfo.toJsonArray(packageInfos));
  }

  /**
   * Turns the reply for one package into a stored and saved ClientRecord.
   */
  private class QueryCallback
    implements MobileAppChecker.CheckCallback
  {
    private AppPackageInfo request = null;

    public QueryCallback(AppPackageInfo request) {
      this.request = request;
    }

    @Override
    public void onSuccess(List<AppEntry> response)
    {
      if ((response != null) && (response.size() > 0)) {
        AppEntry res = response.get(0);
        // A reply with a different id, like an empty or null reply, stores an empty record, so the
        // package always ends up with a record.
        if (this.request.id != res.id) {
          storeEmptyResult();
        } else {
          ClientRecord record = new ClientRecord(res.id, res.flags, res.values, res.body);
          AccountServiceStub.this.permissionChecker.putClient(this.request.pkg, record);
          AccountServiceStub.this.permissionChecker.saveClients(AccountServiceStub.this.context);
        }
      } else {
        storeEmptyResult();
      }
    }

    /**
     * Errors leave the previously stored record unchanged.
     */
    @Override
    public void onError(int httpResultCode, int appStroeErrCode, String errMsg)
    {
    }

    /**
     * Saves immediately after the put so the result outlives this stub.
     */
    private void storeEmptyResult() {
      AccountServiceStub.this.permissionChecker.putClient(this.request.pkg, ClientRecord.empty(this.request.pkg));
      AccountServiceStub.this.permissionChecker.saveClients(AccountServiceStub.this.context);
    }
  }
}
