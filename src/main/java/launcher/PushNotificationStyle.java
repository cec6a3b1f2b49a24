/*
 * Builds the style "A" permanent notification, which shows two hot words in a RemoteViews prepared
 * once in the constructor, each with its own click intent. initViews picks the normal or no-margin
 * layout together with its matching view ids and applies night colours. buildFromIntent then fills
 * both titles and returns the notification. buildWeatherNotification always returns null.
 */
package launcher;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.widget.RemoteViews;

import com.qh.mse.R;
import com.qihoo.browpf.weather.QWeatherBean;
import com.qihoo.browser.notification.PermanentNotifyHelper;
import com.qihoo.browser.notification.PermanentNotifyStyle;

import java.util.List;

/**
 * A版本样式描述:
 *  - 无天气功能
 *  - 带两条热词
 */
public class PushNotificationStyle implements PermanentNotifyStyle {
    private Context context;
    private RemoteViews remoteViews = null;
    /**
     * The layout and these view ids are chosen together in initViews; all six must come from the
     * same layout, or updates target views that are not in it.
     */
    private int layoutId;
    private int newsTitle1Id;
    private int newsTitle2Id;
    private int bg1Id;
    private int bg2Id;
    private int labelId;

    /**
     * 从常驻Notification样式A的实例化构造函数
     */
    public PushNotificationStyle(@NonNull Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        layoutId = R.layout.push_notification;
        newsTitle1Id = R.id.tv_new1;
        newsTitle2Id = R.id.tv_new2;
        bg1Id = R.id.noti_iv_tv_bg1;
        bg2Id = R.id.noti_iv_tv_bg2;
        labelId = R.id.iv_notification_label;
        // The no-margin variant replaces the layout and every id as one set.
        if (PermanentNotifyHelper.useNoMarginLayout()) {
            layoutId = R.layout.push_notification_no_margin;
            newsTitle1Id = R.id.tv_new1_no_margin;
            newsTitle2Id = R.id.tv_new2_no_margin;
            bg1Id = R.id.noti_iv_tv_bg1_no_margin;
            bg2Id = R.id.noti_iv_tv_bg2_no_margin;
            labelId = R.id.iv_notification_label_no_margin;
        }

        // 布局初始化完成后, 后续的数据更新都调用remoteViews相关方法就可以了
        remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        // Only night mode is styled here; day mode keeps the layout's own colours and drawables.
        if (PermanentNotifyHelper.isNightMode(context)) {
            remoteViews.setTextColor(newsTitle1Id, Color.WHITE);
            remoteViews.setTextColor(newsTitle2Id, Color.WHITE);
            remoteViews.setImageViewResource(bg1Id, R.drawable.push_notification_tv_bg_black);
            remoteViews.setImageViewResource(bg2Id, R.drawable.push_notification_tv_bg_black);
            remoteViews.setImageViewResource(labelId, R.drawable.home_toolbar_search_skin);
        }
    }

    @Override
    public Notification buildFromIntent(@NonNull Intent intent) {
        PermanentNotifyHelper.prepare(context);
        List<String> news = intent.getStringArrayListExtra("permanent_notify_hot_words");

        // Fewer than two hot words returns null without touching the views; entries beyond the
        // second are ignored.
        if (news == null || news.size() < 2) {
            return null;
        }

        AppPrefs.getInstance().setLastPermanentNotifyNews(news);

        String hotWord1 = news.get(0);
        String hotWord2 = news.get(1);

        // Separate request codes, 11 for the second word and 12 for the first, keep the two
        // PendingIntents distinct even where their intents differ only in extras.
        PendingIntent pendingIntent2 = PermanentNotifyHelper.createPendingIntent(context,
                PermanentNotifyHelper.createHotWordIntent(context, hotWord2), 11);
        PendingIntent pendingIntent1 = PermanentNotifyHelper.createPendingIntent(context,
                PermanentNotifyHelper.createHotWordIntent(context, hotWord1), 12);

        remoteViews.setOnClickPendingIntent(newsTitle2Id, pendingIntent2);
        remoteViews.setOnClickPendingIntent(newsTitle1Id, pendingIntent1);

        remoteViews.setTextViewText(newsTitle1Id, hotWord1);
        remoteViews.setTextViewText(newsTitle2Id, hotWord2);

        // 返回最终的Notification实例
        return PermanentNotifyHelper.buildNotification(context, remoteViews);
    }

    @Override
    public Notification buildWeatherNotification(QWeatherBean data) {
        return null;
    }

    /**
     * This style holds nothing to release.
     */
    @Override
    public void destroy() {

    }

    @Override
    public String getStyleId() {
        return "A";
    }
}
