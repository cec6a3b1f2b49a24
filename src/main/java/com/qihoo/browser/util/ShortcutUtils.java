/*
 * Pins a shortcut whose id and label are both the given name, through ShortcutManager or through
 * the INSTALL_SHORTCUT broadcast. The return value only tells whether the request went out.
 */
package com.qihoo.browser.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

public class ShortcutUtils {
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * Pins a launcher shortcut for the intent: through ShortcutManager on O and later, through the
     * INSTALL_SHORTCUT broadcast before (and also for desktops that only take the broadcast).
     * Unless skipCheckExist, a shortcut already pinned under the name is not added again.
     */
    public static boolean addShortcutCompat(Context context, String name, Bitmap icon, boolean sendToQihooDesktop,
                                            boolean skipCheckExist, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager sm = context.getSystemService(ShortcutManager.class);
            // Without pin support, O and later return false and send no broadcast, even when the
            // broadcast flag is set.
            if (sm == null || !sm.isRequestPinShortcutSupported()) {
                return false;
            }
            if (!skipCheckExist) {
                for (ShortcutInfo info : sm.getPinnedShortcuts()) {
                    // Shortcuts are matched by id, which is the name, so two shortcuts with equal
                    // names count as the same shortcut.
                    if (name.equals(info.getId())) {
                        return false;
                    }
                }
            }
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, name)
                    .setShortLabel(name)
                    .setIntent(intent);
            if (icon != null) {
                builder.setIcon(Icon.createWithBitmap(icon));
            }
            // True means the pin request was handed to the launcher; the person may still decline
            // it.
            boolean ok = sm.requestPinShortcut(builder.build(), null);
            if (sendToQihooDesktop) {
                sendInstallBroadcast(context, name, icon, intent);
            }
            return ok;
        }
        sendInstallBroadcast(context, name, icon, intent);
        // The broadcast gives no answer, so older releases always report true, and no
        // existing-shortcut check runs there.
        return true;
    }

    private static void sendInstallBroadcast(Context context, String name, Bitmap icon, Intent intent) {
        Intent add = new Intent(ACTION_INSTALL_SHORTCUT);
        add.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        if (icon != null) {
            add.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        }
        // The duplicate extra asks the launcher not to add a second shortcut with the same name.
        add.putExtra("duplicate", false);
        context.sendBroadcast(add);
    }
}
