/*
 * Decides whether the process calling in over Binder may use this service, keyed by package name.
 * A map of package name to ClientRecord is read from a JSON file in AccountStateFiles' directory
 * at construction. The map is changed in memory by handleAuthRequest and putClient, and written
 * back only when saveClients is called. handleAuthRequest runs a CallerCheck for other callers,
 * while checkAuthorized only consults the stored records. Both first let this process's own uid
 * and own package through, and both confirm that the claimed package belongs to the calling uid.
 */
package launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ClientAuthorizer {

    private final Map<String, ClientRecord> clients;
    private final String tag = "SSO.ValidatorTools";
    private Context context;
    private String fileName;

    public ClientAuthorizer(Context context, String file) {
        this.context = context;
        this.fileName = file;
        this.clients = loadClients(this.context);
    }

    /**
     * A missing file, a read error or malformed JSON leaves the map empty, or holding only the
     * entries parsed before the failure. The whole file is read with one read() into a buffer
     * sized by available().
     */
    private final HashMap<String, ClientRecord> loadClients(Context context) {
        HashMap<String, ClientRecord> clients = new HashMap<>();
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(AccountStateFiles.getFilesDirPath(context) + "/" + fileName);
            if (!file.exists()) {
                return clients;
            }
            FileInputStream inputstream = null;
            try {
                inputstream = new FileInputStream(file);
                byte[] bytes = new byte[inputstream.available()];
                inputstream.read(bytes);
                JSONArray array = new JSONArray(new String(bytes));
                for (int i = 0; i < array.length(); i++) {
                    parseClient(clients, array.getJSONObject(i));
                }
            } catch (IOException e) {

            } catch (JSONException e) {

            } finally {
                IoUtils.close(inputstream);
            }
        }
        return clients;
    }

    /**
     * Absent fields become 0 or an empty string. A repeated pkg overwrites the earlier entry, so
     * the last one in the file wins.
     */
    private void parseClient(Map<String, ClientRecord> recorder, JSONObject obj) {
        int id = obj.optInt("id");
        String pkgName = obj.optString("pkg");
        int flag = obj.optInt("flag");
        int values = obj.optInt("values");
        String body = obj.optString("body");
        recorder.put(pkgName, new ClientRecord(id, flag, values, body));
    }

    /**
     * Rewrites the whole file from the current map, replacing its old content, and write errors
     * are dropped silently. An empty fileName disables both loading and saving.
     */
    public final void saveClients(Context context) {
        if (!TextUtils.isEmpty(fileName)) {
            Iterator<String> keys = this.clients.keySet().iterator();
            JSONArray array = new JSONArray();
            while (keys.hasNext()) {
                String pkg = keys.next();
                ClientRecord record = this.clients.get(pkg);
                JSONObject json = new JSONObject();
                try {
                    json.put("pkg", pkg);
                    json.put("id", record.getId());
                    json.put("flag", record.getFlag());
                    json.put("values", record.getValues());
                    json.put("body", record.getBody());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(json);
            }
            File file = new File(AccountStateFiles.getFilesDirPath(context) + "/" + fileName);
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(file);
                os.write(array.toString().getBytes());
                os.flush();
            } catch (IOException e) {

            } finally {
                IoUtils.close(os);
            }
        }
    }

    /**
     * Binder.getCallingUid returns this process's uid when no Binder call is in progress, so
     * outside a call this checks the app's own packages. The match ignores case, and a lookup
     * error counts as no match.
     */
    public final boolean isCallingPackage(String pkgName, PackageManager pm) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        int uid = Binder.getCallingUid();
        String[] pkgs = null;
        try {
            pkgs = pm.getPackagesForUid(uid);
        } catch (Exception e) {
        }
        if (pkgs == null || pkgs.length <= 0) {
            return false;
        }
        for (int i = 0; i < pkgs.length; i ++) {
            if (pkgName.equalsIgnoreCase(pkgs[i])) {
                return true;
            }
        }
        return false;
    }

    public void handleAuthRequest(Context context, String packageName, PackageManager packageManager, AuthCallback callback) throws RemoteException {
        int uid = Binder.getCallingUid();
        // Same-uid callers succeed with a null Bundle before any package check is made.
        if (android.os.Process.myUid() == uid) {
            if (callback != null) {
                callback.onSuccess((Bundle) null);
            }
            return;
        }
        if (!isCallingPackage(packageName, packageManager)) {
            if (callback != null) {
                callback.onError(10002, 20008, null);
            }
            return;
        }
        if (context.getPackageName().equals(packageName)) {
            if (callback != null) {
                callback.onSuccess((Bundle) null);
            }
            return;
        }
        CallerCheck checker = new CallerCheck(packageName);
        // On failure, a fresh ClientRecord.create entry is kept in memory for the package and the
        // error carries detail 20019. On success the callback gets checker.getResult(), and no
        // record is stored here.
        if (!checker.verify(context)) {

            this.clients.put(packageName, ClientRecord.create(packageName));
            if (callback != null) {
                callback.onError(10002, 20008, Integer.toString(20019));
            }
            return;
        }

        if (callback != null) {
            callback.onSuccess(checker.getResult());
        }
    }

    public void putClient(String packageName, ClientRecord record) {
        this.clients.put(packageName, record);
    }

    public ClientRecord getClient(String packageName) {
        return this.clients.get(packageName);
    }

    /**
     * Each failure is reported twice: first through the callback's onError, then as a
     * SecurityException. True is returned only when nothing is thrown. The package needs a stored,
     * non-denied record, for example one left by handleAuthRequest or putClient.
     */
    public final boolean checkAuthorized(Context context, String packageName, PackageManager manager, AuthCallback callback) throws RemoteException {
        int callingUid = Binder.getCallingUid();
        if (android.os.Process.myUid() == callingUid) {
            return true;
        }

        if (!isCallingPackage(packageName, manager)) {
            if (callback != null) {
                callback.onError(10002, 20008, null);
            }
            throw new SecurityException("Invalid package.");
        }

        if (context.getPackageName().equals(packageName)) {
            return true;
        }

        ClientRecord client = this.clients.get(packageName);
        if (client == null) {
            if (callback != null) {
                callback.onError(10002, 20007, null);
            }
            throw new SecurityException("Need auth client.");
        }

        if (client.isDenied()) {
            if (callback != null) {
                callback.onError(10002, 20007, null);
            }
            throw new SecurityException("Permission Deny: Invalid client app");
        }

        if (callback != null) {
            callback.onSuccess(client);
        }

        return true;
    }
}
