/*
 * Static helpers for window and status bar setup: translucency, status bar icon color, fullscreen
 * with display cutouts, soft navigation bar detection and resource id lookup. For icon color, one
 * of two vendor reflection paths is chosen through DeviceUtils, otherwise the standard API 23
 * system UI flags are used, and each vendor path also applies those flags on API 23+. The status
 * bar height and the reflected getIdentifier method are cached in static fields once found. Flag
 * and reflection failures are caught rather than thrown.
 */
package launcher;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WindowUtils {

    /**
     * -1 means not yet resolved. It stays -1 if the lookup fails, so the next call retries.
     */
    private static int statusBarHeight = -1;

    /**
     * Null until the first fallback lookup succeeds.
     */
    private static Method getIdentifierMethod;


    public static final boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * @param translucent 真：添加透明状态栏标志；假：清除该标志
     */
    public static void setTranslucentStatus(Activity activity, boolean translucent) {
        // A null activity or window makes this a no-op.
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window != null) {
            if (translucent) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight < 0 && context != null) {
            // Looks up the platform's status_bar_height dimen id, with a reflective fallback
            // inside getResourceIdentifier.
            int id = getResourceIdentifier(context, "status_bar_height", "dimen", "android");
            if (id != 0) {
                statusBarHeight = context.getApplicationContext().getResources().getDimensionPixelSize(id);
            }
        }
        // Clamps the -1 sentinel to 0; for example, with no id found the result is 0 and the cache
        // stays unresolved.
        return Math.max(statusBarHeight, 0);
    }

    public static boolean setStatusBarDarkMode(Activity activity, boolean darkmode) {
        if (activity != null && activity.getWindow() != null) {
            return setStatusBarDarkMode(activity.getWindow(), darkmode);
        }
        return false;
    }

    /**
     * "Dark mode" here means dark status bar icons, the LIGHT_STATUS_BAR flag. The method returns
     * false for a null window or, when neither vendor check matches, below API 23; both vendor
     * branches leave result true.
     */
    public static boolean setStatusBarDarkMode(Window window, boolean darkmode) {
        if (window == null) {
            return false;
        }
        boolean result = true;
        if (DeviceUtils.isMiui()) {
            setMiuiStatusBarDarkMode(window, darkmode);
        } else if (DeviceUtils.isMeizu()) {
            setMeizuStatusBarDarkMode(window, darkmode);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            // This flag is needed for setStatusBarColor below to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (darkmode) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // LAYOUT_FULLSCREEN and LAYOUT_STABLE let content draw under the now transparent
                // bar. For example, starting from 0 the value becomes 0x2000|0x400|0x100 = 0x2500.
                int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                window.setStatusBarColor(Color.TRANSPARENT);
                systemUiVisibility |= option;
            } else {
                // Only the icon bit is cleared and the layout flags stay set; for example, 0x2500
                // becomes 0x500.
                systemUiVisibility &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            decorView.setSystemUiVisibility(systemUiVisibility);

        } else {
            result = false;
        }
        return result;
    }

    public static boolean setMiuiStatusBarDarkMode(Window window, boolean darkmode) {
        if (window == null) {
            return false;
        }

        Class<? extends Window> clazz = window.getClass();
        boolean result = true;
        try {
            // If the class, field or method is missing, the method returns false at once and skips
            // the standard flags.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the instance argument is ignored.
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (darkmode) {
                // setExtraFlags takes (value, mask). Dark mode sets the bit; light mode writes 0
                // under the same mask to clear only that bit.
                setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
            } else {
                setExtraFlags.invoke(window, 0, darkModeFlag);
            }
        } catch (Exception e) {
            result = false;
            return result;
        }
        // Standard API 23 flags, applied in addition; failures here are ignored and result stays
        // true.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = window.getDecorView();
                int systemUiVisibility = decorView.getSystemUiVisibility();
                if (darkmode) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    systemUiVisibility |= option;
                } else {
                    systemUiVisibility &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                decorView.setSystemUiVisibility(systemUiVisibility);

            }
        } catch (Exception e) {

        }

        return result;

    }

    private static void setMeizuStatusBarDarkMode(Window window, boolean darkmode) {
        if (window == null) {
            return;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Reads hidden LayoutParams fields through setAccessible. The bit comes from a static
            // field (hence null) and is set or cleared in an int field of lp.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (darkmode) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            // Reapplying the attributes pushes the modified params to the window.
            window.setAttributes(lp);

            // This sits in the same try, so a reflection failure above also skips the standard
            // step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = window.getDecorView();
                int systemUiVisibility = decorView.getSystemUiVisibility();
                if (darkmode) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    systemUiVisibility |= option;
                } else {
                    systemUiVisibility &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                decorView.setSystemUiVisibility(systemUiVisibility);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void enableDisplayCutoutFullscreen(Activity activity) {
        // The activity must be non-null; unlike the Window overload, this one does not check.
        enableDisplayCutoutFullscreen(activity.getWindow());
    }

    public static final void enableDisplayCutoutFullscreen(Window window) {
        if (window == null) {
            return;
        }

        try {
            // FULLSCREEN hides the status bar, and FORCE_NOT_FULLSCREEN is cleared because it
            // would override FULLSCREEN.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // API 28+: content may extend into the cutout area along the short edges.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
        } catch (Throwable e) {

        }
    }

    public static final void disableDisplayCutoutFullscreen(Activity activity) {
        disableDisplayCutoutFullscreen(activity.getWindow());
    }

    public static final void disableDisplayCutoutFullscreen(Window window) {
        if (window == null) {
            return;
        }

        try {
            // The reverse of enabling: decorations are forced to show and the cutout mode returns
            // to the default.
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();

                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                window.setAttributes(lp);
            }
        } catch (Throwable e) {

        }
    }

    public static boolean hasSoftNavigationBar(Context context) {
        // Both queries always run; the result is true only when there is neither a permanent menu
        // key nor a hardware back key.
        return !ViewConfiguration.get(context).hasPermanentMenuKey() & !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    public static int getResourceIdentifier(Context context, String name, String defType, String defPackage) {
        // Tries the public lookup first; 0 means not found.
        int id = context.getResources().getIdentifier(name, defType, defPackage);
        if (id != 0) return id;

        // Double-checked under the class lock so the reflective lookup happens once. If it throws,
        // the field stays null and is retried on the next call.
        if (getIdentifierMethod == null) {
            synchronized (WindowUtils.class) {
                if (getIdentifierMethod == null) {
                    try {
                        getIdentifierMethod = Resources.class.getDeclaredMethod("getIdentifier", String.class, String.class, String.class);
                        getIdentifierMethod.setAccessible(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            if (getIdentifierMethod != null) {
                // Invokes the same signature reflectively, and the boxed result is unboxed to int.
                return (int) getIdentifierMethod.invoke(context.getResources(), name, defType, defPackage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns 0 when nothing was found or reflection failed, matching getIdentifier's
        // not-found value.
        return 0;
    }
}
