/*
 * Tells whether the screen has a display cutout, and sets dialog windows to draw into that area.
 * getStrategy picks one strategy per process from device checks; below API level O, or on an
 * unmatched device, the default strategy reports no cutout and changes nothing. applyCutout asks
 * hasCutout first and delegates only on a yes. The vendor strategies probe by reflection or by a
 * system feature and cache their answer in the strategy instance. Several of them treat a probe
 * failure as no cutout.
 */
package launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 刘海屏适配工具类
 */
public class NotchUtil {
	
	/**
	 * Chosen once by getStrategy and kept for the life of the process.
	 */
	private static NotchStrategy strategy;

    interface NotchStrategy {

        /**
         * 判断是否有刘海
         */
        boolean hasCutout(Context context);

        /**
         * 设置刘海的显示模式
         */
        void applyCutout(Window window);
    }

    public static boolean hasCutout(Context context) {
        return getStrategy().hasCutout(context);
    }

    public static boolean hasCutoutInPortrait(Context context) {
        // True only when there is a cutout and the current orientation is portrait.
        boolean result = hasCutout(context);
        int orientation = context.getResources().getConfiguration().orientation;
        result = result && orientation == Configuration.ORIENTATION_PORTRAIT;
        return result;
    }

    public static void applyCutout(Window window) {
        if (window != null && hasCutout(window.getContext())) {
            getStrategy().applyCutout(window);
        }
    }


    /**
     * Double-checked initialization, locked on the interface class. The order of the device checks
     * decides the strategy when more than one check would match.
     */
    public static NotchStrategy getStrategy() {
        if (strategy == null) {
            synchronized (NotchStrategy.class) {
                if (strategy == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (DeviceUtils.isHuaweiOrHonor()) {
                            strategy = new HuaweiNotchStrategy();
                        } else if (DeviceUtils.isOppo()) {
                            strategy = new OppoNotchStrategy();
                        } else if (DeviceUtils.isVivo()) {
                            strategy = new VivoNotchStrategy();
                        } else if (DeviceUtils.isXiaomi()) {
                            strategy = new XiaomiNotchStrategy();
                        } else {
                            strategy = new DefaultNotchStrategy();
                        }
                    } else {
                        strategy = new DefaultNotchStrategy();
                    }
                }
            }
        }
        return strategy;
    }

    /**
     * Reports no cutout and leaves the window unchanged.
     */
    static class DefaultNotchStrategy implements NotchStrategy {
        @Override
        public void applyCutout(Window window) {
        }

        @Override
        public boolean hasCutout(Context context) {
            return false;
        }
    }

    static class HuaweiNotchStrategy implements NotchStrategy {
        private Boolean cachedSupport;

        @Override
        public boolean hasCutout(Context context) {
            if (cachedSupport == null) {
                // Set to false before the probe, so a missing class or any exception leaves false
                // and the probe is never retried.
                cachedSupport = false;
                try {
                    ClassLoader cl = context.getClassLoader();
                    Class HwNotchSizeUtilClass = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                    Method get = HwNotchSizeUtilClass.getMethod("hasNotchInScreen");
                    // The method is static, so the receiver passed to invoke is ignored.
                    cachedSupport = (Boolean) get.invoke(HwNotchSizeUtilClass);
                } catch (Exception e) {
                }
            }
            return cachedSupport;
        }

        @Override
        public void applyCutout(Window window) {
            if (window == null) {
                return;
            }
            try {
                Context context = window.getContext();
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // When the app's manifest sets this boolean meta-data key, the window is left
                // unchanged.
                if (info.metaData.getBoolean("android.notch_support", false)) {// 已经在文件中配置
                    return;
                }
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
                Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
                // The flag is added through a wrapper built around the window's current attributes
                // object. No setAttributes call follows.
                Object layoutParamsExObj = con.newInstance(layoutParams);
                Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
                method.invoke(layoutParamsExObj, 0x00010000);
            } catch (Exception e) {
                Logger2.error("CutoutUtil", "displayHwCutout", e);
            }
        }
    }

    static class XiaomiNotchStrategy implements NotchStrategy {
        private Boolean cachedSupport;

        @Override
        public boolean hasCutout(Context context) {
            if (cachedSupport == null) {
                // Starts as false, so a failed reflective read leaves no cutout cached.
                cachedSupport = false;
                try {
                    Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                    Method getInt = systemProperties.getDeclaredMethod("getInt", String.class, int.class);
                    getInt.setAccessible(true);
                    // Reads an integer system property with a default of 0. Only the value 1
                    // counts as a cutout.
                    cachedSupport = ((int) getInt.invoke(null, "ro.miui.notch", 0)) == 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return cachedSupport;
        }

        @Override
        public void applyCutout(Window window) {
            if (window == null) {
                return;
            }
            try {
                Context context = window.getContext();
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName()
                        , PackageManager.GET_META_DATA);
                // Extra window flags are added only when the app's manifest lacks this string
                // meta-data key.
                if (info.metaData.getString("notch.config") == null) {// 没有在文件中配置
                    Window.class.getMethod("addExtraFlags", int.class).invoke(window, 0x00000100 | 0x00000200);
                }
            } catch (Exception e) {
                Logger2.error("CutoutUtil", "displayXmCutout", e);
            }
        }
    }

    static class OppoNotchStrategy implements NotchStrategy {
        private Boolean cachedSupport;

        @Override
        public boolean hasCutout(Context context) {
            if (cachedSupport == null) {
                // Comes straight from the package manager's system feature list, with no exception
                // handling, and is cached after the first call.
                cachedSupport = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            }
            return cachedSupport;
        }

        @Override
        public void applyCutout(Window window) {
        }
    }

    static class VivoNotchStrategy implements NotchStrategy {
        private Boolean cachedSupport;

        @Override
        public boolean hasCutout(Context context) {
            if (cachedSupport == null) {
                // Asks a platform feature class by reflection. A missing class or any error leaves
                // false cached.
                cachedSupport = false;
                try {
                    ClassLoader classLoader = context.getClassLoader();
                    Class clz = classLoader.loadClass("android.util.FtFeature");
                    Method method = clz.getMethod("isFeatureSupport", new Class[]{int.class});
                    cachedSupport = (Boolean) method.invoke(clz, 0x00000020);
                } catch (Exception e) {
                }
            }
            return cachedSupport;
        }

        @Override
        public void applyCutout(Window window) {
        }
    }

}
