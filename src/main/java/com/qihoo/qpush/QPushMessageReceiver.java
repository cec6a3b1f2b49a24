/*
 * Handles push callbacks on the app side by logging connection, token and alias callbacks and
 * feeding pass-through and clicked messages into the app's push handling and statistics. A
 * pass-through message is mapped to a channel label, its JSON content is parsed for push_id,
 * arrival is reported via PushDotting, and the content is forwarded to PushUtils.startPushService.
 * A click parses jumpData as a JSON array, picks the first entry that has jump_data, fills version
 * defaults and reports arrival for its push_id. It then reports arrive, show and click events for
 * every push_id in the array.
 */
package com.qihoo.qpush;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.browser.pushmanager.PushDotting;
import com.qihoo.browser.pushmanager.PushUtils;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.QPushReceiver;

import java.util.ArrayList;

import launcher.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class QPushMessageReceiver extends QPushReceiver {
    private static final String TAG = "QPushMessageReceiver";

    @Override
    public void onConnected(Context context) {
        LogUtils.log(TAG, "QPushHandlerService onConnected");
    }

    @Override
    public void onDisconnected(Context context) {
        LogUtils.log(TAG, "QPushHandlerService onDisconnected");
    }

    @Override
    public void onReceivePassThroughMessage(Context context, PushMessageModel message) {
        String      str = "接收到透传消息，开发者可自定义格式" + "\n" + "messageId:" + message.messageId + "\n" + "title:" + message.title + "\n" +
                "description:" + message.description + "\n" + "messageSource:" + message.messageSource + "\n" + "messageType:" + message.messageType + "\n" +
                "content:" + message.content + "\n" + "jumpTo:" + message.jumpTo + "\n"
                + "passThrough:" + message.passThrough + "\n" + "laterAction:" + message.laterAction + "\n" + "jumpData:" + message.jumpData;
        LogUtils.log(TAG, str);
        // Only a message with non-empty content is processed; an empty payload is just logged.
        if (message != null && !TextUtils.isEmpty(message.content)) {
            // 透传消息arrive事件
            String push_source = null;
            // Maps the source string to a channel label with exact matches, except the last
            // comparison, which ignores case; any other value, including null, becomes C_PUSH.
            if ("qihoo".equals(message.messageSource)) {
                push_source = "Q_PUSH";
            } else if ("huawei".equals(message.messageSource)) {
                push_source = "HW_PUSH";
            } else if ("xiaomi".equals(message.messageSource)) {
                push_source = "MI_PUSH";
            } else if ("oppo".equals(message.messageSource)) {
                push_source = "OPPO_PUSH";
            } else if ("vivo".equalsIgnoreCase(message.messageSource)) {
                push_source = "VIVO_PUSH";
            } else {
                // 其他推送源
                push_source = "C_PUSH";
            }

            //解析透传消息内容中的push_id,用于打点统计
            String push_id = null;
            try {
                // content must be a JSON object; malformed content is swallowed and leaves push_id
                // null, but arrival is still reported and the content still forwarded.
                JSONObject content = new JSONObject(message.content);
                // optString returns an empty string, not null, when push_id is absent from valid
                // JSON.
                push_id = content.optString("push_id");
            } catch (Throwable e) {
            }

            PushDotting.onMsgArriveChl(push_source, push_id);

            // Forwards the raw content string, unparsed, together with the channel label and the
            // application context.
            PushUtils.startPushService(context.getApplicationContext(), push_source, message.content, false);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, PushMessageModel message) {
        String      str = "接收到通知栏消息被点击" + "\n" + "messageId:" + message.messageId + "\n" + "title:" + message.title + "\n" +
                "description:" + message.description + "\n" + "messageSource:" + message.messageSource + "\n" + "messageType:" + message.messageType + "\n" +
                "content:" + message.content + "\n" + "jumpTo:" + message.jumpTo + "\n" + "passThrough:" + message.passThrough + "\n" +
                "laterAction:" + message.laterAction + "\n" + "jumpData:" + message.jumpData;
        LogUtils.log(TAG, str);
        String push_id = null;
        String reportData = null;
        JSONObject reportJson = null;
        if (message != null && !TextUtils.isEmpty(message.jumpData)) {
            try {
                // jumpData must be a JSON array of objects; if an element is not an object,
                // getJSONObject throws, the scan stops and reportData stays null.
                JSONArray jsonArray = new JSONArray(message.jumpData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // 取jumpData中第一个含有jump_data的对象
                    if (jsonObject.has("jump_data")) {
                        // Only the first element with jump_data is used. For example,
                        // [{"push_id":"a"},{"jump_data":"x","push_id":"b"}] selects the second
                        // element, gains protocolv "1", sv "7" and sdkv "1", and yields push_id
                        // "b".
                        reportJson = jsonObject;

                        // 缺少protocolv、sv、sdkv字段时补上默认值
                        if (!reportJson.has("protocolv")) {
                            reportJson.put("protocolv", "1");
                        }
                        if (!reportJson.has("sv")) {
                            reportJson.put("sv", "7");
                        }
                        if (!reportJson.has("sdkv")) {
                            reportJson.put("sdkv", "1");
                        }
                        break;
                    }
                }
                // The defaults were put into reportJson in place, so reportData includes them;
                // here reportData only decides whether arrival is reported below.
                if (reportJson != null) {
                    reportData = reportJson.toString();
                    //解析jumpData中的push_id,用于打点统计
                    push_id = reportJson.optString("push_id");
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        // Arrival is reported only when some entry had jump_data, using the same channel mapping
        // as pass-through messages.
        if (!TextUtils.isEmpty(reportData)) {
            String push_source = null;
            if ("qihoo".equals(message.messageSource)) {
                push_source = "Q_PUSH";
            } else if ("huawei".equals(message.messageSource)) {
                push_source = "HW_PUSH";
            } else if ("xiaomi".equals(message.messageSource)) {
                push_source = "MI_PUSH";
            } else if ("oppo".equals(message.messageSource)) {
                push_source = "OPPO_PUSH";
            } else if ("vivo".equalsIgnoreCase(message.messageSource)) {
                push_source = "VIVO_PUSH";
            } else {
                // 其他推送源
                push_source = "C_PUSH";
            }

            PushDotting.onMsgArriveChl(push_source, push_id);
        }

        // This is a separate parse: every element with a non-empty push_id counts, whether or not
        // it has jump_data. In the example above, both "a" and "b" get arrive, show and click
        // events.
        ArrayList<String> push_ids = collectJumpIds(message);
        if (push_ids != null && push_ids.size() > 0) {
            for (String push_id_item : push_ids) {
                PushDotting.onPushEventWhenPushArrive(push_id_item);
                PushDotting.onPushEventWhenPushShow(push_id_item);
                PushDotting.onPushEventWhenPushClick(push_id_item);
            }
        }
    }

    /**
     * Returns null when jumpData is empty or any element fails to parse, which discards ids
     * already collected; a valid array without push_ids gives an empty list.
     */
    private ArrayList<String> collectJumpIds(PushMessageModel message) {
        ArrayList<String> push_ids = null;
        if (message != null && !TextUtils.isEmpty(message.jumpData)) {
            try {
                push_ids = new ArrayList<String>();
                JSONArray jsonArray = new JSONArray(message.jumpData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String push_id = jsonObject.optString("push_id");
                    if (!TextUtils.isEmpty(push_id)) {
                        push_ids.add(push_id);
                    }
                }
            } catch (Throwable e) {
                push_ids = null;
            }
        }
        return push_ids;
    }

    @Override
    public void onToken(Context context, PushMessageModel message) {
        String str = message.messageSource;
        // The token is appended only when present; otherwise only the source is logged.
        if (!TextUtils.isEmpty(message.token)) {
            str = str + " \n 注册成功的Token:" + message.token + "\n";
        }
        LogUtils.log(TAG, str);
    }

    @Override
    public void onSetAlias(Context context, PushMessageModel message) {
        String messageSource = message.messageSource;
        String str = messageSource;
        // An empty alias is logged as unset, and the success or failure flag is appended in either
        // case.
        if (TextUtils.isEmpty(message.alias)) {
            str += "  unset-alias ";
        } else {
            str += "  set-alias :" + message.alias;
        }
        if (message.aliasSuccess) {
            str += "  Success";
        } else {
            str += "  Fail";
        }
        LogUtils.log(TAG, str);
    }
}
