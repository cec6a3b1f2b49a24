/*
 * Gathers device, install and build facts and caches each in a static field after its first
 * lookup, saving identifiers and the channel through AppPrefs or SharedPreferences so later
 * launches reuse them. The channel comes from a system image file on preset OS builds, otherwise
 * from the stored boot channel or the "cid.dat" asset, with a default as the last fallback. The
 * verify id, Android id, UUID, version and channel feed getCommonHeaders, which fills a request
 * header map. Version info, density and product name load lazily through sContext, which is
 * captured once when the class initializes.
 */
package com.qihoo.browser.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qh.mse.R;
import com.qihoo.browser.launcher.LauncherApplication;
import com.qihoo.browser.plugin.AppContextHolder;
import com.qihoo.messenger.annotation.Keep;
import com.qihoo.sdk.report.QHStatAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import launcher.AppPrefs;
import launcher.FeatureFlags;
import launcher.DeviceUtils;
import launcher.Logger2;
import launcher.Md5;
import launcher.DeviceIdentifier;

@Keep
public class SystemInfo {

    public static final boolean DEBUG = false;

    public static final String PRESET_CHANNEL_FILE_URL = "system/etc/com_qihoo_browser_os_channel.txt";

    private static final String TAG = "SystemInfo";

    private static final String KEY_UUID = "SystemInfo_uuid";

    private static String mBuildEnvNumber = "000";

    private static int versionCode = 0;
    private static String versionName = "";
    private static String updateversionName = versionName;
    public static int HOST_API_VERSION = 1;

    /**
     * Read once at class initialization and never refreshed, so the application instance must
     * already exist when any member of this class is first touched.
     */
    private static final Context sContext = LauncherApplication.getInstance();

    /**
     * Zero means not loaded yet; the density getters reload while the value is still zero.
     */
    private static float density = 0;
    private static int densityDpi = 0;
    /**
     * Shared cache for getChiefChannel and getMinorChannel; whichever fills it first fixes the
     * channel for the rest of the process.
     */
    private static String channel;
    private static String product;
    private static String deviceId;
    private static String verifyId;
    private static final String DEFAULT_CHANNEL_ID = "360wireless";
    private static String uuid;
    private static final String DEFAULT_IMEI = "360_DEFAULT_IMEI";
    private static final String DEFAULT_MAC = "360_DEFAULT_MAC";

    /**
     * Reads the whole "cid.dat" asset into a buffer sized by available(); returns null if the
     * asset is missing or reading throws.
     */
    public static byte[] getAssetChannelData(Context c) {
        byte[] chanelData = null;
        InputStream cis = null;
        try {
            cis = c.getAssets().open("cid.dat");
            int size = cis.available();
            byte[] bds = new byte[size];
            cis.read(bds);
            chanelData = bds;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cis != null) {
                try {
                    cis.close();
                } catch (Exception e) {
                }
            }
        }
        return chanelData;
    }

    /**
     * Decodes as UTF-8 and trims, so a trailing newline in the asset does not end up in the
     * channel; returns null when the asset could not be read.
     */
    public static String getChannelData(Context c) {
        String channel = null;
        byte[] chanelData = getAssetChannelData(c);
        if (chanelData != null) {
            String result = null;
            try {
                result = new String(chanelData, "UTF-8");
                result = result.trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Logger2.info(TAG, "cbs.mBytes encoding error");
                result = null;
            }
            channel = result;
        }
        Logger2.debug(TAG, "channel = " + channel);
        return channel;
    }

    /**
     * Preset OS builds use the system file path and others use the asset path; both write the same
     * cache, so the first result sticks.
     */
    public static String getChannel() {
        if (DeviceUtils.isPresetOsBuild()) {
            return getMinorChannel();
        }
        return getChiefChannel();
    }

    public static String getChiefChannel() {
        if (channel == null) {
            String bootChannel = AppPrefs.getInstance().getBootChannelId();
            // A stored value equal to the default id, compared case-insensitively, counts as
            // unset, so the asset is read again; if the asset is empty too, the default is stored
            // again.
            if (bootChannel == null || bootChannel.equalsIgnoreCase(DEFAULT_CHANNEL_ID)) {
                bootChannel = getChannelData(sContext);
                if (TextUtils.isEmpty(bootChannel)) {
                    bootChannel = DEFAULT_CHANNEL_ID;
                }
                channel = bootChannel;
                AppPrefs.getInstance().setBootChannelId(channel);
            } else {
                channel = bootChannel;
            }
        }
        return channel;
    }

    public static String getMinorChannel() {
        if (channel == null) {
            // Once the flag is set, the system file is not read again; the channel read from it
            // was saved as the boot channel, so getChiefChannel returns it from prefs on later
            // launches.
            if (AppPrefs.getInstance().isMinorChannelRead()) {
                channel = getChiefChannel();
            } else {
                String cacheChannel = "";
                // Channel preset in the system image; read only once
                File f = new File(PRESET_CHANNEL_FILE_URL);
                if (f.exists()) {
                    InputStream is = null;
                    try {
                        is = new FileInputStream(f);
                        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                        BufferedReader br = new BufferedReader(isr);
                        // Only the first line counts; readLine returns null on an empty file,
                        // which isEmpty treats like a blank line, giving the default id.
                        cacheChannel = br.readLine();
                        if (TextUtils.isEmpty(cacheChannel)) {
                            cacheChannel = DEFAULT_CHANNEL_ID;
                        }
                        channel = cacheChannel;
                        AppPrefs.getInstance().setBootChannelId(channel);
                    } catch (Exception e) {
                        channel = getChiefChannel();
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            // The flag is set in finally, so the system file is tried only once,
                            // even if reading failed. If reading threw, this and later calls go
                            // through getChiefChannel().
                            AppPrefs.getInstance().setMinorChannelRead(true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // No file means the read flag stays unset, so the file is checked again on the
                    // next launch.
                    channel = getChiefChannel();
                }
            }
        }
        return channel;
    }

    public static String getDeviceId() {
        // A stored id wins; otherwise an MD5 of IMEI and MAC, plus build info when the feature
        // flag is on, is built and saved. Because the saved value is used first, a later flag
        // change does not alter an existing id.
        if (TextUtils.isEmpty(deviceId)) {
            String bootDeviceId = AppPrefs.getInstance().getBootDeviceId();
            if (!TextUtils.isEmpty(bootDeviceId)) {
                deviceId = bootDeviceId;
            }

            if (TextUtils.isEmpty(deviceId)) {
                if (FeatureFlags.useBuildInfoInDeviceId()) {
                    // getImei and getWifiMac return placeholder strings when the real value is
                    // unavailable, so a hash is always produced.
                    deviceId = Md5.stringMd5(getImei(sContext) + getWifiMac(sContext) + DeviceIdentifier.getBuildInfo());
                } else {
                    deviceId = Md5.stringMd5(getImei(sContext) + getWifiMac(sContext));
                }
                AppPrefs.getInstance().setBootDeviceId(deviceId);
            }
        }
        return deviceId;
    }

    public static String getVerifyId() {
        if (TextUtils.isEmpty(verifyId)) {
            // The stored value is trusted only when the flag marks it as coming from
            // QHStatAgent.getM2.
            if (AppPrefs.getInstance().isVerifyIdQdas()) {
                verifyId = AppPrefs.getInstance().getVerifyId();
            }

            if (TextUtils.isEmpty(verifyId)) {
                try {
                    verifyId = QHStatAgent.getM2(sContext);
                    if (!TextUtils.isEmpty(verifyId)) {
                        AppPrefs.getInstance().setVerifyId(verifyId);
                        AppPrefs.getInstance().setVerifyIdQdas(true);
                    } else {
                        // This fallback is kept in memory only and not flagged, so each new
                        // process tries QHStatAgent again first.
                        verifyId = DeviceIdentifier.getId(sContext);
                    }
                } catch (Throwable e) {
                    // On a throw, verifyId keeps whatever was assigned before it, which may be
                    // null or empty.
                    Logger2.error(TAG, "getVerifyId", e);
                }
            }
        }
        return verifyId;
    }

    public static String getUUID() {
        // Fast path without locking; the synchronized block checks again so two threads cannot
        // each create and save a different UUID.
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }

        synchronized (SystemInfo.class) {
            if (TextUtils.isEmpty(uuid)) {
                // Saved in a private preferences file named after TAG, so the UUID survives
                // restarts until app data is cleared.
                SharedPreferences sp = sContext.getSharedPreferences(TAG,
                        Context.MODE_PRIVATE);
                uuid = sp.getString(KEY_UUID, "");
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString();
                    sp.edit().putString(KEY_UUID, uuid).apply();
                }
            }
        }
        return uuid;
    }

    public static String getAndroidId() {
        return DeviceIdentifier.getAndroidId(LauncherApplication.getInstance());
    }

    private static void updateDimension(Resources r) {
        DisplayMetrics metrics = r.getDisplayMetrics();
        density = metrics.density;
        densityDpi = metrics.densityDpi;
    }

    /**
     * Falls back to the placeholder when the service is absent, the id is null, or the call
     * throws, for instance a SecurityException without phone-state permission.
     */
    private static String getImei(Context c) {
        TelephonyManager tm = (TelephonyManager) c
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                if (tm.getDeviceId() != null) {
                    return tm.getDeviceId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return DEFAULT_IMEI;
    }

    /**
     * A null WifiManager throws inside the try and also yields the placeholder MAC.
     */
    public static final String getWifiMac(Context c) {
        try {
            WifiManager wifiManager = (WifiManager) c
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
                return wifiInfo.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_MAC;
    }

    public static String getBid() {
        // Mixing in the current time in milliseconds gives a new value on each call; a null verify
        // id concatenates as the text "null".
        return Md5.stringMd5(getVerifyId() + System.currentTimeMillis());
    }

    public static Map<String, String> getCommonHeaders() {
        return getCommonHeaders(new HashMap<String, String>());
    }

    public static Map<String, String> getCommonHeaders(Map<String, String> headersMap) {
        // A null map is replaced with a new one, so callers always get a usable map back.
        if (headersMap == null) {
            headersMap = new HashMap<String, String>();
        }

        // Filling happens only when this key is absent, so a map that has already been through
        // here keeps its earlier values, including its bid.
        if (!headersMap.containsKey("shouji-cm-5wV4")) {
            String verifyId = SystemInfo.getVerifyId();
            String oaid = AppPrefs.getInstance().getOaidId();
            String androidId = SystemInfo.getAndroidId();
            String androidIdMd5 = androidId == null ? "" : Md5.stringMd5(androidId);
            String uuid = getUUID();
            String version = SystemInfo.getVersionName();
            headersMap.put("shouji-cm-5wV4", verifyId == null ? "" : verifyId);
            headersMap.put("shouji-cm-3M7y", oaid == null ? "" : oaid);
            headersMap.put("shouji-cm-43De", androidId == null ? "" : androidId);
            headersMap.put("shouji-cm-9Bu7", androidIdMd5 == null ? "" : androidIdMd5);
            headersMap.put("shouji-cm-Gj73", uuid == null ? "" : uuid);
            headersMap.put("shouji-cm-z8M4", version == null ? "" : version);
            headersMap.put("shouji-cm-aOPn", getBid());
            headersMap.put("shouji-cm-QmNP", SystemInfo.getChannel());

            // Prefixing with "" turns a null field into the text "null" instead of throwing on
            // toLowerCase.
            String brand = "" + Build.BRAND;
            headersMap.put("shouji-cm-brand", brand.toLowerCase());
            String model = "" + Build.MODEL;
            headersMap.put("shouji-cm-model", model.toLowerCase());
            String osVersion = "" + Build.VERSION.SDK;
            headersMap.put("shouji-cm-os-version", osVersion.toLowerCase());
            String osApi = "" + Build.VERSION.SDK_INT;
            headersMap.put("shouji-cm-os-api", osApi.toLowerCase());
        }

        // Runs even when the block above was skipped, so a caller's map with an empty UUID value
        // still gets one.
        if (TextUtils.isEmpty(headersMap.get("shouji-cm-Gj73"))
                && SystemInfo.getUUID() != null) {
            headersMap.put("shouji-cm-Gj73", SystemInfo.getUUID());
        }

        return headersMap;
    }

    public static float getDensity() {

        if (density == 0) {
            // Only density is set here; densityDpi is filled separately by getDensityDpi through
            // updateDimension.
            density = sContext.getResources().getDisplayMetrics().density;
        }

        return density;
    }

    public static int getDensityDpi() {
        if (densityDpi == 0) {
            updateDimension(sContext.getResources());
        }
        return densityDpi;
    }

    public static int getWidthPixels() {
        // Uses AppContextHolder.appContext rather than sContext and reads fresh each time, so the
        // value follows rotation.
        return AppContextHolder.appContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightPixels() {
        return AppContextHolder.appContext.getResources()
                .getDisplayMetrics().heightPixels;
    }

    public static int getVersionCode() {
        // If the package lookup fails, the code stays 0 and every call retries the lookup.
        if (versionCode <= 0) {
            initVersionInfo();
        }
        return versionCode;
    }

    /**
     * Checks two common su binary paths; any exception counts as not rooted, and the result is
     * logged on every call.
     */
    public static final boolean isRoot() {
        boolean rooted = false;
        try {
            if (new File("/system/bin/su").exists() || (new File("/system/xbin/su").exists())) {
                rooted = true;
            }
        } catch (Exception e) {
        }
        Logger2.info(TAG, "root = " + rooted);
        return rooted;
    }

    public static String getProduct() {
        if (product == null) {
            try {
                // A missing string resource falls back to a fixed product name.
                product = sContext.getResources().getString(R.string.product);
            } catch (Resources.NotFoundException nfe) {
                product = "androidbrowser";
            }
        }
        return product;
    }

    /**
     * Sets versionName and updateversionName together, so both getters return the same value; on
     * failure the fields keep their previous values.
     */
    private static void initVersionInfo() {
        try {
            PackageInfo pi = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            versionCode = pi.versionCode;
            versionName = pi.versionName;
            updateversionName = versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getVersionName() {
        // A null versionName from PackageInfo also triggers a reload on each call.
        if (versionName == null || versionName.length() == 0) {
            initVersionInfo();
        }
        return versionName;
    }

    public static String getUpdateVersionName() {
        if (updateversionName == null || updateversionName.length() == 0) {
            initVersionInfo();
        }
        return updateversionName;
    }

    public static boolean isLargeScreen() {
        // Masking keeps only the size bits of screenLayout; LARGE and XLARGE both count as large,
        // since XLARGE is the higher value.
        int size = sContext.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true;
        } else {
            return false;
        }
    }
}
