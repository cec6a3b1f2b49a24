package launcher;

import android.content.Context;

import com.qihoo.browser.launcher.CrashFlagManager;
import com.qihoo.browser.launcher.LauncherApplication;
import com.qihoo.browser.plugin.AppContextHolder;

/**
 * Until the person agrees to the privacy statement the app runs in safe mode: no SDK starts.
 * After two crashes within a minute (CrashFlagManager's markers, kept by the main process) one
 * main-process start runs in safe mode too; the markers are cleared then, so the next start is a
 * normal one.
 */
public class SafeModeChecker {

    public static boolean isSafeMode() {
        if (PrivacyConsent.isRequired()) {
            return true;
        }
        Context context = AppContextHolder.appContext;
        if (context instanceof LauncherApplication
                && "main".equals(((LauncherApplication) context).getProcessType().getProcessLabel())
                && CrashFlagManager.clearPendingCrash(context)) {
            return true;
        }
        return false;
    }
}
