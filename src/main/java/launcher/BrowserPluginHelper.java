/*
 * Checks whether the browser activity class can be loaded while the "com.qh.mse.browser" plugin is
 * not running. On success it stores the current "solrador" plugin version in the default shared
 * preferences, which isVersionChanged later compares against. On failure it builds a diagnostic
 * string from describePlugin and describeLoader and sends it to the log, CrashReporter and
 * DottingUtil. describeLoader walks RePlugin's internal loader objects through reflective field
 * reads and method calls. The reflection helpers search a class and then its superclasses, and
 * most of them return null on failure instead of throwing.
 */
package launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.qihoo.browser.launcher.LauncherApplication;
import com.qihoo.browser.util.DottingUtil;
import com.qihoo.browser.util.SystemInfo;
import com.qihoo360.i.Factory2;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BrowserPluginHelper {
    /**
     * Always returns true, so the result never depends on the check. The class is loaded through
     * the given context's class loader without running its static initializers. A failed load only
     * affects logging, crash reporting and whether the version gets saved.
     */
    public static boolean checkBrowserActivity(Context context) {
        if (!RePlugin.isPluginRunning("com.qh.mse.browser")) {
            Context clientContext = RePlugin.fetchContext("com.qh.mse.browser");
            try {
                // errorIgnore is false here, so a missing class throws AndroidRuntimeException and
                // control jumps to the outer catch.
                loadClassOrNull(context.getClassLoader(), "com.qihoo.browser.BrowserActivity", false);
                // The version is saved only after the class loads, so isVersionChanged keeps
                // reporting true until a check succeeds.
                saveVersion();
                try {
                    // If building the description throws, its message is logged instead, so
                    // diagnostics can never fail the check.
                    Log.v("solrador", "[BrowserActivity FOUND] " + describePlugin(context));
                } catch (Exception e) {
                    Log.v("solrador", "[BrowserActivity FOUND] " + e.getMessage());
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
                String msg;
                try {
                    msg = "[BrowserActivity NOT FOUND] " + describePlugin(clientContext);
                } catch (Exception e) {
                    msg = "[BrowserActivity NOT FOUND] " + e.getMessage();
                }
                Log.e("solrador", msg);
                CrashReporter.log(Log.ERROR, "solrador", msg);

                // The original stack is kept so the reported Throwable carries the diagnostic
                // message but points at where loading failed, not at this method.
                final StackTraceElement[] ste = ex.getStackTrace();
                DottingUtil.onError(context, msg, null);
                CrashReporter.postCaughtException(new Throwable(msg) {
                    @Override
                    public StackTraceElement[] getStackTrace() {
                        return ste;
                    }
                });
            }
        }
        return true;
    }

    /**
     * Returns true when nothing has been saved (stored default 0) or the saved value differs from
     * RePlugin's current one. For example, saved 12 and current 13 gives true.
     */
    public static boolean isVersionChanged() {
        long ver = getSavedVersion();
        return ver <= 0 || ver != getPluginVersion();
    }

    private static long getPluginVersion() {
        final PluginInfo info = RePlugin.getPluginInfo("solrador");
        // Integer.MIN_VALUE stands for a missing plugin. If it is ever saved, isVersionChanged
        // still reports true because it is not above zero.
        return info != null ? info.getVersionValue() : Integer.MIN_VALUE;
    }

    private static long getSavedVersion() {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(LauncherApplication.getInstance());
        // The same key is written by saveVersion. The default of 0 means no version was ever
        // stored.
        return sp.getLong("last_solrador_version", 0);
    }

    private static void saveVersion() {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(LauncherApplication.getInstance());
        sp.edit()
                .putLong("last_solrador_version", BrowserPluginHelper.getPluginVersion())
                .apply();
    }

    /**
     * Builds a one-line diagnostic from several sources: the current process name, the plugin
     * resolved from the activity class name, and that class as loaded by the "solrador" loader
     * (null when absent, since errorIgnore is true). It adds the "com.qh.mse.browser" PluginInfo
     * with its apk and dex paths, existence and sizes, then appends describeLoader's output.
     */
    private static String describePlugin(Context context) {
        String solrador = LauncherApplication.getInstance().getProcessType().getProcessName();
        String name_by_class = Factory2.getPluginByDynamicClass("com.qihoo.browser.BrowserActivity");
        Class<?> clazz = loadClassOrNull(RePlugin.fetchClassLoader("solrador"), "com.qihoo.browser.BrowserActivity", true);
        PluginInfo info = RePlugin.getPluginInfo("com.qh.mse.browser");
        File apk = null;
        File dex = null;
        if (info != null) {
            apk = info.getApkFile();
        }
        if (info != null) {
            dex = info.getDexFile();
        }
        String infoText;
        // "NULL" replaces the whole info block when RePlugin has no record for the package.
        if (info == null)
            infoText = "NULL";
        else
            infoText = String.format("name=%s, version=%s, apk=%s, dex=%s",
                    info.getName(),
                    info.getVersion(),
                    apk + ":" + apk.exists() + ":" + apk.length(),
                    dex + ":" + dex.exists() + ":" + dex.length()
            );
        return String.format("name = '%s', wid = %s, context = '%s',  process = '%s', class = '%s', >>> info = { %s }, >>> Plugin = { %s }", name_by_class, SystemInfo.getVerifyId(), context, solrador, clazz, infoText, describeLoader());
    }

    /**
     * With errorIgnore true, any Exception gives null; otherwise it is wrapped in
     * AndroidRuntimeException. Errors such as LinkageError are not Exceptions and pass through
     * either way.
     */
    public static Class<?> loadClassOrNull(ClassLoader classLoader, String className, boolean errorIgnore) {
        try {
            //要注意 这第二个参数
            // Accessing the java class for the given class name but not initializing the class.
            return Class.forName(className, false, classLoader);
        } catch (Exception e) {
            if (errorIgnore) {
                return null;
            }
            throw new AndroidRuntimeException(e);
        }
    }

    /**
     * Uses the class loader that loaded RePlugin. It reads the static sPluginMgr of PMF, asks it
     * for the "solrador" plugin, then reads the loader's context, resources, class loader and
     * IPlugin fields. A missing class or field gives null for that value instead of an exception.
     */
    public static String describeLoader() {
        ClassLoader cl = RePlugin.class.getClassLoader();
        // 获取宿主上的PmBase对象
        Object sPmBase = BrowserPluginHelper.getFieldValue(cl, "com.qihoo360.loader2.PMF", null, "sPluginMgr");
        Object plugin1 = BrowserPluginHelper.invokeMethodByName(cl, "com.qihoo360.loader2.PmBase", sPmBase, "getPlugin", new Class[]{String.class}, "solrador");
        // Both lookups run every time; the getPlugin result wins when it is not null.
        Object plugin2 = BrowserPluginHelper.invokeMethodByName(cl, "com.qihoo360.loader2.PmBase", sPmBase, "loadAppPlugin", new Class[]{String.class}, "solrador");
        Object plugin = plugin1 != null ? plugin1 : plugin2;
        if (plugin == null) {
            // When neither lookup gives a plugin, only the manager reference is reported.
            return "pmBase = " + sPmBase;
        }
        Object loader = BrowserPluginHelper.getFieldValue(cl, "com.qihoo360.loader2.Plugin", plugin, "mLoader");
        Object pkgContext = BrowserPluginHelper.getFieldValue(cl, "com.qihoo360.loader2.Loader", loader, "mPkgContext");
        Object pkgRes = BrowserPluginHelper.getFieldValue(cl, "com.qihoo360.loader2.Loader", loader, "mPkgResources");
        Object pkgCl = BrowserPluginHelper.getFieldValue(cl, "com.qihoo360.loader2.Loader", loader, "mClassLoader");
        Object IPlugin = BrowserPluginHelper.getFieldValue(cl, "com.qihoo360.loader2.Loader", loader, "mPlugin");
        // The class loader is reported only as a present or absent flag.
        return String.format("plugin1=%s, plugin2=%s, loader=%s, pkgContext=%s, res=%s, classLoader=%s, IPlugin=%s",
                plugin1 != null, plugin2 != null, loader, pkgContext, pkgRes, pkgCl != null, IPlugin);
    }

    /**
     * Looks in clazz, then in each superclass, stopping before Object. A field declared in a
     * parent class is found on the recursive call. Returns null for a null class, an empty name or
     * no match. The found field is made accessible so private fields can be read.
     */
    public static Field getDeclaredField(Class<?> clazz, String fieldName) {
        if (clazz == null || clazz == Object.class || TextUtils.isEmpty(fieldName)) {
            return null;
        }
        Field field = null;
        try {
            field = clazz.getDeclaredField(fieldName);
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
        } catch (NoSuchFieldException localNoSuchFieldException) {
            field = getDeclaredField(clazz.getSuperclass(), fieldName);
        }
        return field;
    }

    /**
     * Same superclass walk as getDeclaredField. Parameter types must match exactly, and methods
     * declared only on Object are never found.
     */
    public static Method getDeclaredMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        if (clazz == null || clazz == Object.class || TextUtils.isEmpty(methodName)) {
            return null;
        }
        Method method = null;
        try {
            method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
        } catch (NoSuchMethodException localException) {
            method = getDeclaredMethod(clazz.getSuperclass(), methodName, parameterTypes);
        }
        return method;
    }

    /**
     * Pass obj as null for a static field. The cast is unchecked, so a type mismatch only shows
     * where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFieldValue(ClassLoader cl, String className, Object obj, String name) {
        try {
            Class<?> clazz = cl.loadClass(className);
            Field f = BrowserPluginHelper.getDeclaredField(clazz, name);
            // When the field is not found, f is null, and the resulting NullPointerException is
            // caught, so the method returns null.
            return (T) f.get(obj);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Loads the class by name through cl, then delegates to invokeMethodOn. Only
     * ClassNotFoundException is caught here.
     */
    public static Object invokeMethodByName(ClassLoader cl, String className, Object obj, String name, Class<?>[] parameterTypes, Object... parameters) {
        try {
            Class<?> clazz = cl.loadClass(className);
            return invokeMethodOn(clazz, obj, name, parameterTypes, parameters);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shared empty argument array, used for no-argument calls and in place of a null args.
     */
    private static final Object[] EMPTY_ARGS = {};

    public static Object invokeMethod(
            Object receiver, String methodName, Class<?>[] parameterTypes) {
        return invokeMethod(receiver, methodName, parameterTypes, EMPTY_ARGS);
    }

    /**
     * The method is searched from the receiver's runtime class, so receiver must not be null.
     */
    public static Object invokeMethod(Object receiver, String methodName,
                                      Class<?>[] parameterTypes, Object... args) {

        return invokeMethodOn(receiver.getClass(), receiver, methodName, parameterTypes, args);
    }

    /**
     * Returns the invoked method's return value, which is null for void methods. Also returns null
     * when the method is not found, is not accessible, or throws; the target's own exception
     * arrives wrapped in InvocationTargetException.
     */
    public static Object invokeMethodOn(Class<?> klass, Object receiver,
                                        String methodName, Class<?>[] parameterTypes, Object... args) {
        Method method = getDeclaredMethod(klass, methodName, parameterTypes);
        // If we couldn't find the method, return null.
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(receiver, args == null ? EMPTY_ARGS : args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
