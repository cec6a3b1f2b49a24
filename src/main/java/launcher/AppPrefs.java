/*
 * Wraps the app's default SharedPreferences in one process-wide instance that reads and writes
 * single keys, and every setter saves through apply. The constructor registers the instance as a
 * change listener. Later changes to the keep-alive key or the push switch, whether made here or
 * elsewhere on the same preferences, then refresh keep-alive or re-apply the push setting. Some
 * values are stored in encoded form: a news list as one comma-joined string, and plugin flags and
 * update intervals under a fixed prefix plus a caller key.
 */
package launcher;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.qihoo.browser.keepalive.KeepAliveManager;
import com.qihoo.browser.launcher.LauncherApplication;
import com.qihoo.browser.util.SystemInfo;
import com.qihoo.manufacturer.AbstractPushManager;
import com.qihoo.manufacturer.ManufacturerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

@SuppressLint("CommitPrefEdits")
public class AppPrefs implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created eagerly when the class loads, so LauncherApplication.getInstance() must already
     * return a usable context by then.
     */
    private static final AppPrefs instance = new AppPrefs();

    public static AppPrefs getInstance() {
        return instance;
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so callers
     * never learn whether the disk write succeeded.
     */
    private static void applyEdit(SharedPreferences.Editor editor) {
        editor.apply();
    }

    private SharedPreferences prefs;

    private AppPrefs() {
        prefs = PreferenceManager.getDefaultSharedPreferences(LauncherApplication.getInstance());
        // The static instance keeps this listener reachable, which matters because
        // SharedPreferences holds its listeners only weakly.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Any exception from the keep-alive or push refresh is caught and only logged, so a
        // failing refresh never reaches the code that changed the preference.
        try {
            if ("pref_keep_alive".equals(key)){
                KeepAliveManager.getInstance().refresh();
            }
            if ("is_open_push".equals(key)) {
                refreshPushSettings();
            }
        } catch (Exception e) {
            Logger2.warn("BrowserSettings", "syncManagedSettings error");
        }
    }

    public boolean isPrivacyAgreed(){
        return prefs.getBoolean("pref_is_agree_privacy_statement", false);
    }

    public void setPrivacyAgreed(){
        applyEdit(prefs.edit().putBoolean("pref_is_agree_privacy_statement", true));
    }

    public void setLastPermanentNotifyStyle(String style)
    {
        applyEdit(prefs.edit().putString("last_permanent_notify_style", style));
    }

    public String getLastPermanentNotifyStyle()
    {
        return prefs.getString("last_permanent_notify_style", null);
    }

    public void setLastPermanentNotifyNews(List<String> news)
    {
        // A null or empty list leaves the previously stored value in place rather than clearing
        // it.
        if (news == null || news.size() <= 0) {
            return;
        }
        Iterator<String> strIterator = news.iterator();
        StringBuilder builder = new StringBuilder();
        while (strIterator.hasNext())
        {
            builder.append(strIterator.next());
            builder.append(",");
        }
        // Removes the trailing separator: ["a", "b"] builds "a,b," and is saved as "a,b".
        builder.deleteCharAt(builder.length() - 1);
        applyEdit(prefs.edit().putString("last_permanent_notify_news", builder.toString()));
    }

    public String getKeepAlivePref(){
        return prefs.getString("pref_keep_alive",null);
    }

    public ArrayList<String> getLastPermanentNotifyNews()
    {
        String lastNewsStr = prefs.getString("last_permanent_notify_news", null);
        ArrayList<String> lastNews = null;
        if (lastNewsStr != null) {
            // Returns null when nothing was ever saved; otherwise the split parts are wrapped in a
            // new ArrayList so the caller can modify the result.
            lastNews = new ArrayList<>(Arrays.asList(lastNewsStr.split(",")));
        }
        return lastNews;
    }

    public void refreshPushSettings() {
        AbstractPushManager pushManager = ManufacturerManager.getPushManager();
        if (pushManager == null) {
            return;
        }
        // Push counts as on when the key has never been set, so a fresh install turns push on.
        if (prefs.getBoolean("is_open_push", true)) {
            pushManager.turnOnPush(LauncherApplication.getInstance());
        } else {
            pushManager.turnOffPush(LauncherApplication.getInstance());
        }
    }

    public void setUserAgreementVersion(String version) {
        applyEdit(prefs.edit().putString("show_user_agreement_new_6xx", version));
    }

    public boolean isUserAgreementOutdated() {
        String version = prefs.getString("show_user_agreement_new_6xx", null);
        // True when no version is stored or the stored one differs from the running version name;
        // e.g. stored "6.0" while running "6.1" gives true.
        return TextUtils.isEmpty(version) || !version.equals(SystemInfo.getVersionName());
    }

    public boolean isUserAgreementUnset() {
        return TextUtils.isEmpty(prefs.getString("show_user_agreement_new_6xx", null));
    }

    public boolean isRootSdkOpenCloud(){
        return prefs.getBoolean("PREF_IS_ROOT_SDK_OPEN_CLOUD",true);
    }

    public void setLastAuthGuiderClickTime(long timeMs){
        applyEdit(prefs.edit().putLong("PREF_KEY_LAST_AUTH_GUIDER_CLICK_TIME", timeMs));
    }

    public long getLastAuthGuiderClickTime(){
        return prefs.getLong("PREF_KEY_LAST_AUTH_GUIDER_CLICK_TIME", 0);
    }

    public boolean isNightMode() {
        return prefs.getBoolean("night_mode", false);
    }

    public long getWeatherUpdateTime() {
        return prefs.getLong("pref_weather_update_time", -1);
    }

    public void setWeatherUpdateTime(long timeMs) {
        applyEdit(prefs.edit().putLong("pref_weather_update_time", timeMs));
    }

    /**
     * Plugin flags live under "PLUGIN_ENABLE_" plus the key, and isPluginEnabled defaults to true,
     * so a plugin never toggled counts as enabled.
     */
    public void enablePlugin(String key) {
        applyEdit(prefs.edit().putBoolean("PLUGIN_ENABLE_" + key, true));
    }

    public void disablePlugin(String key) {
        applyEdit(prefs.edit().putBoolean("PLUGIN_ENABLE_" + key, false));
    }

    public void setPluginSettingVersion(long ver) {
        applyEdit(prefs.edit().putLong("PLUGIN_SETTING_VER", ver));
    }

    public long getPluginSettingVersion() {
        return prefs.getLong("PLUGIN_SETTING_VER", 0);
    }

    public boolean isPluginEnabled(String key) {
        return prefs.getBoolean("PLUGIN_ENABLE_" + key, true);
    }

    public String getBootChannelId() {
        return prefs.getString("boot_channel_id", null);
    }

    public void setBootChannelId(String id) {
        applyEdit(prefs.edit().putString("boot_channel_id", id));
    }

    public void setMinorChannelRead(boolean isRead) {
        applyEdit(prefs.edit().putBoolean("minor_channel_read", isRead));
    }

    public boolean isMinorChannelRead() {
        return prefs.getBoolean("minor_channel_read", false);
    }

    public String getBootDeviceId() {
        return prefs.getString("boot_device_id", "");
    }
    public void setBootDeviceId(String id) {
        applyEdit(prefs.edit().putString("boot_device_id", id));
    }

    public String getVerifyId() {
        return prefs.getString("verify_id", null);
    }

    public void setVerifyId(String id) {
        applyEdit(prefs.edit().putString("verify_id", id));
    }

    public boolean isVerifyIdQdas() {
        return prefs.getBoolean("v_id_qdas", false);
    }

    public void setVerifyIdQdas(boolean isQdas) {
        applyEdit(prefs.edit().putBoolean("v_id_qdas", isQdas));
    }


    public boolean isPreChooseCity() {
        return prefs.getBoolean("pre_is_choose_city", false);
    }

    public String getCurrentFontStylePath() {
        return prefs.getString("pref_current_font_style_path_launcher", "default");
    }

    public long getUpdateIntervalMs(String key) {
        return prefs.getLong("V5_UPDATE_INTERVAL_MS_" + key, 0L);
    }

    public boolean isFullscreen() {
        // True if either the general or the video fullscreen flag is set.
        return prefs.getBoolean("fullscreen", false) || prefs.getBoolean("video_fullscreen", false);
    }

    public boolean shouldFixFinalizerCrash() {
        return prefs.getBoolean("fix_finalizer_crash_v1", true);
    }

    public boolean needDoQc() {
        return prefs.getBoolean("need_do_qc", true);
    }

    public void setOaidId(String id) {
        applyEdit(prefs.edit().putString("oaid_id", id));
    }

    public String getOaidId() {
        return prefs.getString("oaid_id", "");
    }

    public void setFirstStartLauncher(String name) {
        // Names starting with "t" are prefixed to the stored value with an underscore, and any
        // other name overwrites it; e.g. stored "main", then "tab" gives "tab_main", then "tx"
        // gives "tx_tab_main". A null name throws.
        if (!name.startsWith("t")) {
            applyEdit(prefs.edit().putString("pref_first_start_launcher", name));
            return;
        }
        String oldName = prefs.getString("pref_first_start_launcher", "");
        applyEdit(prefs.edit().putString("pref_first_start_launcher", name + "_" + oldName));
    }

}
