package launcher;

import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.browpf.update.BrowserUpdateInfo;
import com.qihoo.browpf.update.UpdateListener;
import com.qihoo.browpf.update.UpdateManager;
import com.qihoo.browser.update.UpdateEventObserver;
import com.qihoo.browser.update.V5DownloadCommand;

import org.json.JSONObject;

import java.io.File;

/**
 * Browser self-upgrade for the browser plug-in (global binder "local_v5_update_manager"): a check
 * (brow_up) or a package download (brow_down) runs through the update command queue, and its results
 * go back to the plug-in's listener.
 */
public class UpdateManagerBinder extends UpdateManager.UpdateManagerStub {
    private static final String TAG = "UMBinder";

    @Override
    public void checkUpdate(final UpdateListener listener, String path) {
        V5DownloadCommand command = new V5DownloadCommand(3, null);
        command.addObserver(new ListenerObserver(listener) {
            @Override
            public void onUpdateCheckOver(String info) {
                if (TextUtils.isEmpty(info)) {
                    return;
                }
                try {
                    JSONObject app = new JSONObject(info);
                    BrowserUpdateInfo updateInfo = new BrowserUpdateInfo();
                    updateInfo.setTitle(app.optString("title"));
                    updateInfo.setVersion(app.optString("version"));
                    updateInfo.setVersionCode(app.optString("versionCode", "0"));
                    updateInfo.setMd5(app.optString("md5"));
                    updateInfo.setUrl(app.optString("url"));
                    updateInfo.setDescription(app.optString("description"));
                    updateInfo.setForceUpdate(app.optBoolean("force"));
                    listener.onUpdateFound(updateInfo);
                } catch (Exception e) {
                    Logger2.error(TAG, "update info: " + e);
                }
            }
        });
        command.execute();
    }

    /**
     * Downloads the package from url (null: the one the last check found), on mobile data only when
     * forced, and moves it to path when one is given.
     */
    @Override
    public void startUpdate(boolean isForce, String url, UpdateListener listener, final String path) {
        V5DownloadCommand command = new V5DownloadCommand(4, null);
        command.setDirectDownload(isForce, url);
        command.addObserver(new ListenerObserver(listener) {
            @Override
            public void onAppProgress(long total, long current) {
                try {
                    listener.onProgress(current, total);
                } catch (RemoteException e) {
                    Logger2.error(TAG, "onProgress: " + e);
                }
            }

            @Override
            public void onUpdateOver(String url, String updateId, String info, String cmd) {
                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(info)) {
                    File target = new File(path);
                    FileOps.deleteFile(target);
                    if (!new File(info).renameTo(target) && !FileOps.copyFile(new File(info), target)) {
                        Logger2.error(TAG, "cannot move package to " + path);
                    }
                }
            }
        });
        command.execute();
    }

    /**
     * Start and download errors go to onError, the end of the command to onComplete.
     */
    private static class ListenerObserver extends UpdateEventObserver {
        final UpdateListener listener;

        ListenerObserver(UpdateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStartError(int code) {
            error(code, "start failed");
        }

        @Override
        public void onIniDownloadError(String info) {
            error(1, info);
        }

        @Override
        protected void onAppDownloadError(String info) {
            error(3, info);
        }

        @Override
        public void onComplete(boolean success) {
            try {
                listener.onComplete(success);
            } catch (RemoteException e) {
                Logger2.error(TAG, "onComplete: " + e);
            }
        }

        void error(int code, String msg) {
            try {
                listener.onError(code, msg);
            } catch (RemoteException e) {
                Logger2.error(TAG, "onError: " + e);
            }
        }
    }
}
