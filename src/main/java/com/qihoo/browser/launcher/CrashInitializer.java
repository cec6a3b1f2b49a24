/*
 * Wires crash reporting for the running process. setupCrashReporting initialises the Java crash
 * handler, tags reports with the process label (plus an APK version from PluginPrefs in the push
 * process) and installs a CrashParams strategy. registerCrashCallback schedules the upload and
 * routes upload and exit events to CrashCallback. initSoCrash starts the native handler. On a
 * crash exit in the main process, the callback records a crash through CrashFlagManager before
 * killing the process.
 */
package com.qihoo.browser.launcher;

import android.content.Context;

import com.qihoo.browser.crashhandler.CrashHandlerManager;
import com.qihoo.browser.crashhandler.CrashReportListener;
import com.qihoo.browser.crashhandler.CrashStrategy;
import com.qihoo.browser.crashhandler.SoCrash;
import com.qihoo.browser.crashhandler.SoCrashHandler;
import com.qihoo.browser.memory.MemoryMonitor;
import com.qihoo.browser.util.DottingUtil;
import com.qihoo.browser.util.SystemInfo;

import java.util.Map;

import launcher.AppPrefs;
import launcher.PluginPrefs;

class CrashInitializer {
    private final LauncherApplication app;

    CrashInitializer(LauncherApplication app) {
        this.app = app;
    }

    void setupCrashReporting(Context context) {
        ProcessType processType = app.getProcessType();
        CrashHandlerManager.init(app, false);
        CrashHandlerManager.addExtra("processType", processType.getProcessLabel());
        if (processType.isPushProcess()) {
            CrashHandlerManager.addExtra("pvc", PluginPrefs.getApkVersion(app, "com.qh.mse.push"));
        }
        CrashHandlerManager.setStrategy(new CrashParams(processType.isMainProcess()));
    }

    void registerCrashCallback() {
        CrashHandlerManager.scheduleUpload();
        CrashHandlerManager.setListener(new CrashCallback());
    }

    void initSoCrash() {
        ProcessType processType = app.getProcessType();
        SoCrashHandler.Init(app, processType.isMainProcess(), processType.getProcessLabel());
        SoCrashHandler.InitSystemInfo(processType.getProcessLabel());

        // Only the main process, with both QC checks true, attempts the unseal call; any Throwable
        // from it is ignored so startup continues.
        if (processType.isMainProcess() && SoCrash.canDoQc() && AppPrefs.getInstance().needDoQc()) {
            try {
                SoCrash.HiddenApiBypass.unsealTargetSdk(app);
            } catch (Throwable ignored) {
            }
        }
    }

    private class CrashCallback implements CrashReportListener {

        @Override
        public void onCrashUpload(String crashType, Map<String, String> crashExtraInfo, int dataChannelType) {
            DottingUtil.onCrashUpload(crashType, crashExtraInfo, dataChannelType);
        }

        @Override
        public void onCrashExit() {
            if (app.getProcessType().isMainProcess()) {
                CrashFlagManager.recordCrashStart(app);
                if (MemoryMonitor.isRestartOnCrashEnabled()) {
                    app.openLauncherActivity();
                }
            }

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    private static class CrashParams extends CrashStrategy {
        /**
         * True only for the main process; getUploadDelay then returns 10000, and every other
         * process gets -1.
         */
        private final boolean reportEnabled;
        private final long startTime;

        CrashParams(boolean enabled) {
            reportEnabled = enabled;
            startTime = System.currentTimeMillis();
        }

        @Override
        public String getAppKey() {
            return SystemInfo.getVerifyId();
        }

        @Override
        public String getChannelId() {
            return String.valueOf(SystemInfo.getVersionCode());
        }

        @Override
        public String getVersion() {
            return SystemInfo.getVersionName();
        }

        @Override
        public String getSubChannel() {
            return SystemInfo.getChannel();
        }

        /**
         * Returns the wall-clock time at which this strategy was built, not a duration.
         */
        @Override
        public long getStartDelay() {
            return startTime;
        }

        @Override
        public long getUploadDelay() {
            if (!reportEnabled) {
                return -1;
            }
            return 10000;
        }
    }
}
