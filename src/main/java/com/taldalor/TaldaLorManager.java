/*
 * Wraps the heytap PushManager behind AbstractPushManager and also serves as its PushCallback. The
 * constructor resolves the app key and secret and creates a default notification channel. register
 * passes the key, the secret and this object to PushManager, and the registration result arrives
 * in onRegister. onRegister stores the push version code and token and sends the token on through
 * PushMessageManager. checkOPPODevice gates use by brand and by SDK support. All callbacks except
 * onRegister have empty bodies, as do setSilentTime, turnOffPush and turnOnPush.
 */
package com.taldalor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushCallback;
import com.heytap.mcssdk.mode.SubscribeResult;
import com.qihoo.manufacturer.AbstractPushManager;
import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;
import com.qihoo.qdas.QDasManager;

import java.util.List;

public class TaldaLorManager implements PushCallback, AbstractPushManager {

    public static final String TAG = "TaldaLorManager";
    private static final String OPPO = "OPPO".toLowerCase();
    private static final String BRAND = Build.BRAND;
    /**
     * Stays empty when no key is configured or the constructor fails, and register then does
     * nothing.
     */
    private String taldaLorAppKey = "";
    private String taldaLorAppSecret = "";
    private Context context;

    public TaldaLorManager(Context context) {
        // With a null context the fields keep their empty values and no channel is created.
        if (context == null) {
            return;
        }
        this.context = context;
        try {
            taldaLorAppKey = PushClientConfig.getOppoAppKey();
            if (TextUtils.isEmpty(taldaLorAppKey)) {
                taldaLorAppKey = AndroidUtils.getMetaData(context, "TALDALOR_APPKEY");
                // Every "OPPO_" occurrence is removed from the manifest value, e.g. "OPPO_abc"
                // becomes "abc".
                taldaLorAppKey = taldaLorAppKey.replace("OPPO_", "");
            }

            taldaLorAppSecret = PushClientConfig.getOppoAppSecret();
            if (TextUtils.isEmpty(taldaLorAppSecret)) {
                taldaLorAppSecret = AndroidUtils.getMetaData(context, "TALDALOR_APPSECRET");
                taldaLorAppSecret = taldaLorAppSecret.replace("OPPO_", "");
            }
            // Runs inside the same try, so any exception while reading the key or secret skips
            // channel creation.
            createChannel(context);
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_oppo");
        }
    }

    public static boolean checkOPPODevice(Context context) {
        if (isOPPODevice()) {
            // Only devices whose brand matches are asked whether the push service is supported.
            return PushManager.isSupportPush(context);
        }
        return false;
    }

    private void createChannel(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //创建默认渠道
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Needed on Android O and later, where notifications must belong to a channel. The
                // channel uses the fixed id "ID".
                NotificationChannel mChannel = new NotificationChannel("ID", "Channel", NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_oppo");
        }
    }

    public static int getVersionCode(Context context) {
        try {
            // Returns the version code saved by onRegister, or 0 when reading it fails.
            return SharePreferenceUtils.getInstance(context).getOppoPushVersionCode();
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_oppo");
        }
        return 0;
    }

    public static boolean isOPPODevice() {
        // The brand is lowercased before comparing, so "OPPO" and "oppo" both match.
        if (TextUtils.equals(OPPO, BRAND.toLowerCase())) {
            return true;
        }
        return false;
    }

    @Override
    public String getToken(Context context) {
        // Always null here; the token is only delivered through onRegister.
        return null;
    }

    @Override
    public void onGetAliases(int responseCode, List<SubscribeResult> list) {

    }

    @Override
    public void onGetNotificationStatus(int responseCode, int status) {

    }

    @Override
    public void onGetPushStatus(int responseCode, int status) {

    }

    @Override
    public void onGetTags(int responseCode, List<SubscribeResult> list) {

    }

    @Override
    public void onGetUserAccounts(int responseCode, List<SubscribeResult> list) {

    }

    @Override
    public void onRegister(int responseCode, String token) {
        // Only a zero response code with a non-empty token is acted on. Other results are dropped
        // without logging.
        if (responseCode == 0) {
            if (context == null) {
                return;
            }
            if (TextUtils.isEmpty(token)) {
                return;
            }
            // The current push version code is stored before the token is forwarded, so
            // getVersionCode reflects the last successful registration.
            int versionCode = PushManager.getInstance().getPushVersionCode();
            SharePreferenceUtils.getInstance(context).setOppoPushVersionCode(versionCode);
            // The token goes out twice: first as a "manufacturer_token" command, then, after being
            // saved, as a "key_on_token" message tagged with source "oppo".
            PushMessageManager.getInstance().sendCommand(context, "manufacturer_token", token);

            SharePreferenceUtils.getInstance(context).setManufacturerDeviceToken(token);
            PushMessageModel pushMessageModel = new PushMessageModel();
            pushMessageModel.messageSource = "oppo";
            pushMessageModel.messageType = "key_on_token";
            pushMessageModel.token = token;
            PushMessageManager.getInstance().sendMessage(context, pushMessageModel);
        }
    }

    @Override
    public void onSetAliases(int responseCode, List<SubscribeResult> list) {

    }

    @Override
    public void onSetPushTime(int responseCode, String pushTime) {

    }

    @Override
    public void onSetTags(int responseCode, List<SubscribeResult> list) {

    }

    @Override
    public void onSetUserAccounts(int responseCode, List<SubscribeResult> list) {

    }

    @Override
    public void onUnRegister(int responseCode) {

    }

    @Override
    public void onUnsetAliases(int responseCode, List<SubscribeResult> list) {

    }

    @Override
    public void onUnsetTags(int responseCode, List<SubscribeResult> list) {

    }

    @Override
    public void onUnsetUserAccounts(int responseCode, List<SubscribeResult> list) {

    }

    @Override
    public void register(Context context) {
        // Both credentials must be non-empty. This object is passed as the callback that receives
        // onRegister.
        if (!TextUtils.isEmpty(taldaLorAppKey) && !TextUtils.isEmpty(taldaLorAppSecret)) {
            PushManager.getInstance().register(context, taldaLorAppKey, taldaLorAppSecret, this);
        }
    }

    @Override
    public void requestNotificationPermission() {
        PushManager.getInstance().requestNotificationPermission();
    }

    @Override
    public void setSilentTime(Context context, int beginHour, int totalHour) {

    }

    @Override
    public void turnOffPush(Context context) {

    }

    @Override
    public void turnOnPush(Context context) {

    }

    @Override
    public void unregister(Context context) {
        PushManager.getInstance().unRegister();
    }
}
