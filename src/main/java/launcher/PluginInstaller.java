/*
 * Installs a plugin file through RePlugin on the serial scheduler and reports to the listener on
 * the main scheduler. A null PluginInfo and a thrown error both end in onInstallFailed. A non-null
 * info is preloaded before success is reported. The file is deleted after every attempt, whether
 * the install returned or threw.
 */
package launcher;

import android.support.annotation.NonNull;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.util.concurrent.Callable;

public class PluginInstaller extends BasePluginInstaller {

    /**
     * The executor set is fetched from ServiceLocator when each installer is constructed.
     */
    private final ExecutorSet executors = ServiceLocator.getService(ExecutorSet.class);

    public PluginInstaller(PluginInstallListener listener) {
        super(listener);
    }

    @Override
    public void install(final File file) {
        createInstallSingle(file)
                .subscribeOn(executors.getSerialScheduler())
                .observeOn(executors.getMainScheduler())
                .subscribe(new SingleObserver<PluginInfo>() {
                    @Override
                    public void onResult(PluginInfo info) {
                        handleInstallResult(info);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The listener may be null, in which case the failure is dropped.
                        if (listener != null) {
                            listener.onInstallFailed();
                        }
                    }
                });
    }

    private void handleInstallResult(PluginInfo info) {
        if (listener != null) {
            if (info != null) {
                listener.onInstallSuccess(info);
            } else {
                listener.onInstallFailed();
            }
        }
    }

    @NonNull
    private Single<PluginInfo> createInstallSingle(final File file) {
        return Single.fromCallable(new Callable<PluginInfo>() {
            @Override
            public PluginInfo call() {
                return installPlugin();
            }

            private PluginInfo installPlugin() {
                PluginInfo info = null;
                try {
                    // A null result is passed on and reported to the listener as a failure.
                    info = RePlugin.install(file.getAbsolutePath());
                    if (info != null) {
                        RePlugin.preload(info.getName());
                    }
                } finally {
                    // Runs in finally, so the file is removed even when install or preload throws.
                    FileUtils.deleteFile(file);
                }
                return info;
            }
        });
    }
}
