/*
 * Builds and caches the JSON headers that describe the device and each app key in uploaded data.
 * Device-level fields come from createHeader; they are held once in cachedHeader and refreshed by
 * fillHeader on each getCachedHeader call. App-level fields come from createAppHeader and are kept
 * in headerCache under two keys per app: the plain key for the flag-filtered header and key+"_all"
 * for the unfiltered one. loadHeader creates missing entries lazily, refreshes the test and user
 * fields on each read, and returns either the live object or a copy. updateHeader and
 * putHeaderValue edit the live entries only for keys already cached, while markFromService loads
 * them first.
 */
package com.qihoo.sdk.report.header;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.qihoo.sdk.qhdeviceid.QHDevice;
import com.qihoo.sdk.report.AppConfig;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.abtest.ABTestManager;
import com.qihoo.sdk.report.common.DigestUtil;
import com.qihoo.sdk.report.common.JsonUtil;
import com.qihoo.sdk.report.common.Logger;
import com.qihoo.sdk.report.common.PreferenceUtil;
import com.qihoo.sdk.report.config.ConfigManager;
import com.qihoo.sdk.report.config.ContextHolder;
import com.qihoo.sdk.report.config.ControlFlag;
import com.qihoo.sdk.report.config.SettingsStore;
import com.qihoo.sdk.report.error.ErrorReporter;

import java.util.HashMap;
import java.util.Locale;

import net.renrira.dc.analytics.Config;

import org.json.JSONObject;

public class HeaderBuilder {
    /**
     * Device header shared by every app key; it is built on the first getCachedHeader call, then
     * reused and changed in place.
     */
    public static JSONObject cachedHeader = null;

    /**
     * Per-app headers, stored under both appKey and toAllKey(appKey).
     */
    private static HashMap<String, JSONObject> headerCache = new HashMap<String, JSONObject>();

    public static JSONObject getHeader(Context context, String appKey, boolean all) {
        // Returns a copy, so callers can change it without touching the cache.
        return loadHeader(context, appKey, all, true);
    }

    protected static JSONObject loadHeader(Context context, String appKey, boolean all, boolean clone) {
        // A null context or appKey gives null; otherwise the result is at least an empty object,
        // even when copying fails.
        if (context != null && appKey != null) {
            String allKey = toAllKey(appKey);

            // Both variants are created on first use: the plain one filtered by control flags, and
            // the _all one built with renew true so tag and uid are included whatever the flags
            // say.
            if (!headerCache.containsKey(appKey)) {
                headerCache.put(appKey, createAppHeader(context, appKey, ContextHolder.getAppConfig(appKey), false));
            }

            if (!headerCache.containsKey(allKey)) {
                headerCache.put(allKey, createAppHeader(context, appKey, ContextHolder.getAppConfig(appKey), true));
            }

            try {
                // The test cache is read again on every load and an empty result becomes null
                // before it is written under "test"; if the read throws, the earlier value stays.
                String tests = ABTestManager.getManager(appKey).getTestCache().read(context);
                if (TextUtils.isEmpty(tests)) tests = null;
                JsonUtil.put(headerCache.get(all ? allKey : appKey), "test", tests);
            } catch (Throwable e) {
            }

            // With flag 6 on, uid and its provider are read again from settings on each load, so
            // later changes show up in the header.
            if (ConfigManager.getControlFlag(context).isEnabled(6)) {
                try {
                    // 取出UID
                    String uid = SettingsStore.getInstance(appKey).get(context, "uid", null);
                    // 取出 uid_provider
                    String uid_provider = SettingsStore.getInstance(appKey).get(context, "uid_provider", null);
                    JsonUtil.set(headerCache.get(all ? allKey : appKey), "u", uid);
                    JsonUtil.set(headerCache.get(all ? allKey : appKey), "account_provider", uid_provider);
                } catch (Throwable e) {
                }
            }

            try {
                // clone is false for internal edits, which must reach the cached object; true
                // gives a deep copy made from the JSON text.
                return clone ? new JSONObject(headerCache.get(all ? allKey : appKey).toString()) : headerCache.get(all ? allKey : appKey);
            } catch (Throwable e) {
                return new JSONObject();
            }
        }
        return null;
    }

    /**
     * copy一些字段到目标json对象
     */
    public static void copyHeaderFields(JSONObject target, JSONObject source) {
        // Copies only ct and ti, and each only when source has it.
        if (target == null || source == null) return;
        try {
            if (source.has("ct")) {
                target.put("ct", source.getLong("ct"));
            }
            if (source.has("ti")) {
                target.put("ti", source.getString("ti"));
            }
        } catch (Throwable e) {
        }
    }

    public static void fillHeader(Context context, JSONObject header, boolean isApp) {
        if (header == null) return;
        try {
            // Device ids are filled only outside safe mode, and only where the field is still
            // empty.
            if (!QHConfig.isSafeModel(context)) {
                JSONObject ext = header.optJSONObject("ext");

                putDeviceId(context, header, QHDevice.DataType.IMEI, "m1");
                // The om2 and sid ids go into the nested ext object; when header has no ext, these
                // two calls have no effect because putDeviceId catches the resulting exception.
                putDeviceId(context, ext, QHDevice.DataType.M2, "om2");
                putDeviceId(context, ext, QHDevice.DataType.SerialNo, "sid");
            }

            // ti is renewed on every fill; ct is renewed only when isApp is false, so the shared
            // device header gets a new timestamp on each getCachedHeader.
            header.put("ti", Logger.getTimeIndex());

            if (!isApp) {
                header.put("ct", System.currentTimeMillis());
            }
        } catch (Throwable e) {
        }
    }

    private static void putDeviceId(Context context, JSONObject header, QHDevice.DataType dataType, String fieldName) {
        try {
            // A non-empty value already present wins, so each id is looked up only while the field
            // is still missing.
            String value = header.optString(fieldName, null);
            if (!TextUtils.isEmpty(value)) return;

            value = QHDevice.getDeviceId(context, dataType);
            if (TextUtils.isEmpty(value)) return;
            header.put(fieldName, value);
        } catch (Exception ex) {
        }
    }

    public static String toAllKey(String appKey) {
        // Key of the unfiltered variant; for example, "abc" becomes "abc_all".
        return appKey + "_all";
    }

    public static void initHeader(Context context, String appKey) {
        if (appKey == null) return;

        // Rebuilds only the filtered variant and replaces any cached one; the _all entry stays as
        // it is.
        headerCache.put(appKey, createAppHeader(context, appKey, ContextHolder.getAppConfig(appKey), false));
        return;
    }

    public static void updateHeader(Context context, String appKey, String tag, Object value) {
        try {
            // Does nothing until the app key's header is in the cache.
            if (!headerCache.containsKey(appKey)) return;

            Logger.debug("QHAContentProvider", "UPDATE DATA:" + tag + "=" + value);
            // The _all variant always gets the value, while the filtered one gets null instead for
            // tag when flag 8 is off or for u when flag 6 is off; for example, tag "vip" with flag
            // 8 off is set to "vip" on abc_all and to null on abc.
            JsonUtil.set(loadHeader(context, appKey, true, false), tag, value);
            boolean isTag = tag.equals("tag");
            boolean isUid = tag.equals("u");

            if (isTag || isUid) {
                ControlFlag flag = ConfigManager.getControlFlag(context);
                if ((isTag && !flag.isEnabled(8)) || (isUid && !flag.isEnabled(6))) {
                    value = null;
                }
            }
            JsonUtil.set(loadHeader(context, appKey, false, false), tag, value);

        } catch (Throwable e) {
            Logger.error("Header", "", e);
        }
    }

    public static void putHeaderValue(Context context, String appKey, String tag, Object value) {
        try {
            if (!headerCache.containsKey(appKey)) return;

            // Unlike updateHeader, both variants get the same value without any flag check.
            JsonUtil.put(loadHeader(context, appKey, false, false), tag, value);
            JsonUtil.put(loadHeader(context, appKey, true, false), tag, value);
        } catch (Throwable e) {
            Logger.error("Header", "", e);
        }
    }

    public static JSONObject getCachedHeader(Context context, boolean renew) {
        // Returns the shared object itself rather than a copy, so buildPayload embeds the live
        // device header.
        if (context == null) return null;

        if (cachedHeader == null) {
            cachedHeader = createHeader(context, false);
        }

        JSONObject header = cachedHeader;
        fillHeader(context, header, false);
        return header;
    }

    static JSONObject createHeader(Context context, boolean all) {
        JSONObject header = new JSONObject();

        // A null context gives an empty header instead of null.
        if (context == null) {
            Logger.error("Header", "createHeader时context对象为空");
            return header;
        }

        try {
            ContextHolder.init(context);
            // System services are looked up from the application context, so they do not hold on
            // to an activity.
            context = context.getApplicationContext();

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            WifiManager wm = ((android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE));
            WindowManager windowManager = ((android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);

            ControlFlag flag = ConfigManager.getControlFlag(context);

            // A null flag is recorded in the header as "limit":"isnull".
            if (flag == null) {
                JsonUtil.put(header, "limit", "isnull");
            }
            String imei = Logger.getImei(context);

            String simOperator = null;
            // simOperator stays null when there is no telephony service, and stays "" when the
            // lookup throws.
            if (telephonyManager != null) {
                simOperator = "";
                try {
                    simOperator = telephonyManager.getSimOperator();
                } catch (Throwable e) {
                }
            }

            // Each optional field is added when its control flag bit is on or when all is true;
            // getCachedHeader passes false, so there the flags alone decide.
            if (flag.isEnabled(0) || all) {
                JsonUtil.set(header, "mo", Build.MODEL);
            }
            JsonUtil.set(header, "sv", "2.7.19_ee979d02");

            header.put("ti", Logger.getTimeIndex());
            header.put("os", "android");
            header.put("sc", dm.widthPixels + "x" + dm.heightPixels);
            header.put("ov", Logger.getOsVersion(context));

            if (flag.isEnabled(9) || all) {
                header.put("im", imei);
            }

            // In safe mode the m1, om2 and sid device ids are left out; om2 and sid are added only
            // when non-empty.
            if (!QHConfig.isSafeModel(context)) {
                header.put("m1", QHDevice.getDeviceId(context, QHDevice.DataType.IMEI));
                String id = QHDevice.getDeviceId(context, QHDevice.DataType.M2);
                if (!TextUtils.isEmpty(id)) JsonUtil.put(header, "om2", id);

                String sid = QHDevice.getDeviceId(context, QHDevice.DataType.SerialNo);
                if (!TextUtils.isEmpty(sid)) JsonUtil.put(header, "sid", sid);
            }

            JsonUtil.put(header, "aaid", Logger.getAaid(context));
            JsonUtil.put(header, "aaid_md5", DigestUtil.md5(Logger.getAaid(context)));
            JsonUtil.put(header, "cid", "0f36fb91cfdcc376431df949d7e40030353f0fb7");

            if (flag.isEnabled(13) || all) {
                header.put("cp", Logger.getCpuInfo());
            }

            header.put("m2", Logger.getM2(context, imei));

            if (flag.isEnabled(3) || all) {
                header.put("bo", Build.BOARD);
            }

            header.put("ct", System.currentTimeMillis());

            if (flag.isEnabled(1) || all) {
                header.put("op", Logger.getOperator(simOperator));
            }

            if (flag.isEnabled(2) || all) {
                header.put("co", Locale.getDefault().getCountry());
            }

            header.put("ne", Logger.getNetworkType(context));

            if (flag.isEnabled(5) || all) {
                header.put("mf", Build.MANUFACTURER);
            }

            if (flag.isEnabled(4) || all) {
                header.put("br", Build.BRAND);
            }

            if (flag.isEnabled(10) || all) {
                header.put("la", Locale.getDefault().getLanguage());
            }

            if (flag.isEnabled(18) || all) {
                JsonUtil.put(header, "bid", Logger.getBid(context));
            }

            String lati = QHConfig.getLatitude();
            String longi = QHConfig.getLongitude();
            boolean latlngOK = lati != null && longi != null;

            // Because of the inner null check, the coordinates are written exactly when both are
            // set, whatever flags 14 and 15 hold.
            if ((flag.isEnabled(14) && flag.isEnabled(15)) || latlngOK) {
                if (lati != null && longi != null) {
                    header.put("lt", lati);
                    header.put("lo", longi);
                }
            }

            JsonUtil.put(header, "hk", Logger.getHostAppKey(context));
            JsonUtil.put(header, "hvn", ContextHolder.getAppInfo(context, Logger.getHostAppKey(context)).getVersionName());
            // 手机时区
            JsonUtil.put(header, "tz", Float.valueOf(ContextHolder.getTimeZoneOffset()));

        } catch (Throwable e) {
            // On any failure the error is reported and the partly filled header is still returned.
            ErrorReporter.report(context, Logger.getStackTraceString(e), "dcsdk", 2);
            Logger.error("Header", "", e);
        }
        return header;
    }

    /**
     * renew true builds the unfiltered variant, in which tag, the extra tags and uid are read even
     * when flags 8 and 6 are off.
     */
    public static JSONObject createAppHeader(Context context, String appKey, AppConfig appConfig, boolean renew) {
        JSONObject header = new JSONObject();

        // Settings are fetched before the null-context check, but a null context still returns an
        // empty header.
        SettingsStore settings = SettingsStore.getInstance(appKey);

        if (context == null) {
            Logger.error("Header", "createHeader时context对象为空");
            return header;
        }

        if (renew) {
            Logger.debug("QHAContentProvider", "### createAppHeader");
        }

        try {
            ContextHolder.init(context);
            context = context.getApplicationContext();

            ControlFlag flag = ConfigManager.getControlFlag(context);

            JsonUtil.set(header, "vc", appConfig.getVersionCode());
            header.put("sn", 0);
            // Session counters come from this key's preferences and default to 0.
            header.put("ls", PreferenceUtil.getLong(context, appKey, "TotalSession", 0L));
            header.put("ts", PreferenceUtil.getLong(context, appKey, "TodaySession", 0L));
            header.put("n", appConfig.getAppName());
            header.put("ch", appConfig.getChannel());
            header.put("pa", appConfig.getPackageName());
            header.put("k", appKey);

            if (flag.isEnabled(8) || renew) {
                header.put("tag", settings.get(context, "tag", null));
                // A null app key makes putExtraTags write the ten extra tags only into this
                // header, not back into headerCache.
                putExtraTags(context, null, header);
            }

            if (flag.isEnabled(6) || renew) {
                String uid = settings.get(context, "uid", null);
                if (uid != null) {
                    header.put("u", uid);
                }
            }

            header.put("vn", ContextHolder.getAppInfo(context, appKey).getVersionName());
            header.put("lv", ContextHolder.getAppInfo(context, appKey).getLevel());

            String abt = settings.get(ContextHolder.getContext(), "AbTestCase", null);
            String ab = settings.get(ContextHolder.getContext(), "AbTestTag", null);

            // abt and ab are written only as a pair; if either one is missing, neither appears.
            if (abt != null && ab != null) {
                JsonUtil.put(header, "abt", abt);
                JsonUtil.put(header, "ab", ab);
            }

            String cv = appConfig.getClientVersion();
            if (cv != null) {
                JsonUtil.put(header, "cv", cv);
            }

            JsonUtil.put(header, "ti", Logger.getTimeIndex());

        } catch (Throwable e) {
            ErrorReporter.report(context, Logger.getStackTraceString(e), "dcsdk", 2);
            Logger.error("Header", "", e);
        }
        return header;
    }

    public static void markFromService(Context context, String appKey, boolean fromService) {
        // Works on the live filtered header, creating it if needed, so the "se" marker travels
        // with later event payloads; when fromService is false the field is set to null.
        JSONObject header = loadHeader(context, appKey, false, false);
        if (fromService) {
            JsonUtil.put(header, "se", "1");
            if (QHStatAgent.isLoggingEnabled())
                Logger.debug("ServiceData", "数据从服务中生成：\n" + header.toString());
        } else {
            JsonUtil.put(header, "se", null);
            if (QHStatAgent.isLoggingEnabled())
                Logger.debug("ServiceData", "数据不是从服务中生成：\n" + header.toString());
        }
    }

    public static String tagKey(int index) {
        // Indexes count from zero and keys from one, so index 0 gives "tag1".
        return "tag" + (index + 1);
    }

    public static void putExtraTag(Context context, String appKey, String tag, Config.ExtraTagIndex index, JSONObject header) {
        // The enum ordinal picks the slot, so the order of ExtraTagIndex decides which tagN key is
        // used.
        String key = tagKey(index.ordinal());
        putHeaderValue(context, appKey, key, tag);

        if (header != null) {
            JsonUtil.put(header, key, tag);
        }
    }

    public static void putExtraTags(Context context, String appKey, JSONObject header) {
        SettingsStore settings = SettingsStore.getInstance(appKey);

        // Ten slots: settings key header_ext_tagN maps to header key tagN, for N from 1 to 10.
        for (int i = 0; i < 10; ++i) {
            String caseKey = "header_ext_tag" + (i + 1);
            String headerKey = tagKey(i);

            String tag = settings.get(context, caseKey, null);

            if (appKey != null) {
                // With an app key the cached headers are updated as well, but only if already
                // cached, because putHeaderValue returns early otherwise.
                HeaderBuilder.putHeaderValue(context, appKey, headerKey, tag);
            }

            if (header != null) JsonUtil.put(header, headerKey, tag);
        }
    }
}
