/*
 * Builds the permanent notification style that shows a hot-word headline, weather and a cleaner
 * tile. All of these are drawn into one RemoteViews that the constructor creates and every later
 * call changes. buildFromIntent and buildWeatherNotification each rewrite their own part of that
 * shared RemoteViews and return a new Notification from it, so what one call sets carries over
 * into the other's result. The cleaner tile first shows memory use; when the 360cleanerx plugin is
 * installed, a finished scan above minCleanSize switches it to the cleanable size and reposts
 * notification 10010 directly. Scan results move to the main looper before they touch any field or
 * view.
 */
package launcher;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.qh.mse.R;
import com.qihoo.browpf.weather.QWeatherBean;
import com.qihoo.browser.cleaner.api.IClearListener;
import com.qihoo.browser.cleaner.api.IScanListener;
import com.qihoo.browser.cleaner.api.model.ClearResult;
import com.qihoo.browser.cleaner.api.model.ScanResult;
import com.qihoo.browser.cleaner.sdk.CleanerSDK;
import com.qihoo.browser.notification.PermanentNotifyHelper;
import com.qihoo.browser.notification.PermanentNotifyStyle;
import com.qihoo.browser.util.DrawableUtil;
import com.qihoo.browser.util.MemoryUtil;
import com.qihoo360.replugin.RePlugin;

import java.util.List;

/**
 * 带垃圾清理小功能的常驻通知栏布局样式
 */
public class CleanStyleNotification implements PermanentNotifyStyle {
    // 温度数字图标的左侧填充
    private int paddingPx;
    /**
     * Tracks which cleaner tile is on screen: 0 before any has been drawn, 1 once the memory-use
     * view is drawn, 2 once the cleanable-size view has been posted; updateCleanState reads it to
     * skip redundant redraws.
     */
    private int notifyState;
    private boolean nightMode;
    /**
     * Threshold that cleanableSize must exceed for the trash view to show; it defaults to 10 *
     * 1024 * 1024 = 10,485,760 and is replaced from each intent in buildFromIntent.
     */
    private long minCleanSize = 10 * 1024 * 1024;
    /**
     * Size reported by the last finished scan, written on the main thread and kept so
     * updateCleanState can tell whether the trash view is still justified.
     */
    private long cleanableSize;
    private Context context;
    /**
     * The single RemoteViews that every method changes; each built Notification reflects its state
     * at the moment of building.
     */
    private RemoteViews remoteViews = null;
    private IScanListener scanListener;
    private IClearListener clearListener;

    /**
     * initViews runs before registerCleaner so that remoteViews already exists when any scan
     * callback redraws it.
     */
    public CleanStyleNotification(@NonNull Context context) {
        this.context = context;
        this.paddingPx = DensityUtil.dp2px(this.context, 8F);
        initViews();
        registerCleaner();
    }

    private void initViews() {
        // 布局初始化完成后, 后续的数据更新都调用remoteViews相关方法就可以了
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.permanent_notification_style_clean);
        // nightMode is read only here and reused by every later weather redraw, so a theme change
        // after construction is not picked up by this instance.
        nightMode = PermanentNotifyHelper.isNightMode(context);

        applyTheme(nightMode);

        // 设置天气容器的点击事件
        Intent weatherIntent = PermanentNotifyHelper.createIntent(context,
                "com.qihoo.browser.BrowserActivity",
                "com.qihoo.browser.action.permanent_notify.click_weather");
        // Request code 17 for the weather views and 18 below for the cleaner keep the two
        // PendingIntents distinct.
        PendingIntent pendingIntent = PermanentNotifyHelper.createPendingIntent(context, weatherIntent, 17);

        remoteViews.setOnClickPendingIntent(R.id.weather_iv, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.temperature_iv, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.weather_container, pendingIntent);

        Intent intent = PermanentNotifyHelper.createIntent(context,
                "com.qihoo.browser.BrowserActivity",
                "com.qihoo.browser.action.permanent_notify.click_cleaner");

        pendingIntent = PermanentNotifyHelper.createPendingIntent(context, intent, 18);
        remoteViews.setOnClickPendingIntent(R.id.clean_container, pendingIntent);
    }

    @Override
    public Notification buildFromIntent(@NonNull Intent intent) {
        PermanentNotifyHelper.prepare(context);

        List<String> news = intent.getStringArrayListExtra("permanent_notify_hot_words");
        // At least one hot word is required; with none the method returns null and leaves the
        // views unchanged.
        if (news == null || news.size() < 1) {
            return null;
        }

        AppPrefs.getInstance().setLastPermanentNotifyNews(news);

        // The threshold is refreshed before updateCleanState so its skip test uses the new value:
        // for example, with cleanableSize 20,000,000 in state 2 and a new threshold of 30,000,000,
        // the keep test fails and the memory view is redrawn.
        minCleanSize = intent.getLongExtra("extra_min_clean_show_size", 10 * 1024 * 1024);

        // init notify clean state
        updateCleanState(false);

        // Only the first hot word is shown, with request code 12 for its click.
        String theNews = news.get(0);
        PendingIntent pendingIntent = PermanentNotifyHelper.createPendingIntent(context,
                PermanentNotifyHelper.createHotWordIntent(context, theNews), 12);

        remoteViews.setOnClickPendingIntent(R.id.news_title_tv, pendingIntent);
        remoteViews.setTextViewText(R.id.news_title_tv, theNews);

        // 返回最终的Notification实例
        return PermanentNotifyHelper.buildNotification(context, remoteViews);
    }

    @Override
    public Notification buildWeatherNotification(QWeatherBean data) {
        Intent intent = PermanentNotifyHelper.createIntent(context, "com.qihoo.browser.BrowserActivity",
                "com.qihoo.browser.action.permanent_notify.click_weather");
        // The data path needs both the bean and its data; realtime may still be null, which the
        // try block and the null check on the description below handle.
        if (data != null && data.data != null) {
            intent.putExtra("extra_weather_city", data.getCity());

            remoteViews.setTextViewText(R.id.city_tv, data.getCity());
            remoteViews.setViewVisibility(R.id.weather_iv, View.VISIBLE);
            // 解析失败时 weatherIndex 保持默认值 99
            int temperature = 0, weatherIndex = 99;
            // If getTemperature throws, for example because realtime is null, the temperature icon
            // from the previous draw stays and weatherIndex stays at 99.
            try {
                temperature = data.data.realtime.getTemperature();
                List<Drawable> weatherDrawables = NumberIconParser.parseWeather(context, temperature, nightMode);
                SequenceDrawable sequenceDrawable = new SequenceDrawable(0, weatherDrawables);
                // Temperatures of zero or above get paddingPx of left padding and negative ones
                // get none; for example, 25 is padded by 8dp while -3 is not.
                if (temperature >= 0) {
                    remoteViews.setViewPadding(R.id.temperature_iv, paddingPx, 0, 0, 0);
                } else {
                    remoteViews.setViewPadding(R.id.temperature_iv, 0, 0, 0, 0);
                }
                remoteViews.setImageViewBitmap(R.id.temperature_iv, DrawableUtil.toBitmap(sequenceDrawable));

                weatherIndex = data.data.realtime.getWeatherIndex();
            } catch (Exception ignored) {

            }

            // A result of 0 means there is no icon resource, so the previous weather_iv image is
            // kept.
            int weatherDrawable = WeatherIcons.lookup.getWeatherIcon(weatherIndex, nightMode);

            if (weatherDrawable != 0) {
                remoteViews.setImageViewResource(R.id.weather_iv, weatherDrawable);
            }

            int aqi = 0;

            remoteViews.setTextViewText(R.id.weather_quality_tv, WeatherIcons.lookup.getAqiLevel(aqi));

            int bgDrawable = WeatherIcons.lookup.getAqiIcon(aqi);

            remoteViews.setViewVisibility(R.id.weather_quality_tv, View.VISIBLE);

            remoteViews.setTextColor(R.id.weather_quality_tv, Color.parseColor(WeatherIcons.lookup.getAqiColor(aqi)));

            remoteViews.setInt(R.id.weather_quality_tv, "setBackgroundResource", bgDrawable);

            // Shows "-" when realtime is absent.
            remoteViews.setTextViewText(R.id.weather_desc_tv, data.data.realtime != null ? data.data.realtime.getWeatherName() : "-");
        } else {
            // Without data, the weather area is reset to the same placeholder state that
            // applyTheme draws: temperature 0, weather icon and quality hidden, city "未知" and
            // description "-".
            List<Drawable> weatherDrawables = NumberIconParser.parseWeather(context, 0, nightMode);
            SequenceDrawable sequenceDrawable = new SequenceDrawable(0, weatherDrawables);
            remoteViews.setViewPadding(R.id.temperature_iv, paddingPx, 0, 0, 0);
            remoteViews.setImageViewBitmap(R.id.temperature_iv, DrawableUtil.toBitmap(sequenceDrawable));

            remoteViews.setViewVisibility(R.id.weather_iv, View.INVISIBLE);
            remoteViews.setTextViewText(R.id.city_tv, "未知");
            remoteViews.setTextViewText(R.id.weather_desc_tv, "-");
            remoteViews.setViewVisibility(R.id.weather_quality_tv, View.INVISIBLE);
        }

        // The intent is rebuilt on each call so the click carries the current city extra; request
        // code 17 matches the one set in initViews.
        PendingIntent weatherPendingIntent = PermanentNotifyHelper.createPendingIntent(context, intent, 17);
        remoteViews.setOnClickPendingIntent(R.id.weather_iv, weatherPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.temperature_iv, weatherPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.weather_container, weatherPendingIntent);
        // 返回最终的Notification实例
        return PermanentNotifyHelper.buildNotification(context, remoteViews);
    }

    @Override
    public void destroy() {
        // Tears down the cleaner SDK even when registerCleaner skipped registration because the
        // plugin was absent.
        CleanerSDK.destroy();
    }

    @Override
    public String getStyleId() {
        return "B";
    }

    /**
     * Draws the placeholder state: temperature 0 with left padding, white text for night or
     * #222222 for day, and the weather icon and air-quality label hidden.
     */
    private void applyTheme(boolean nightMode) {
        List<Drawable> weatherDrawables = NumberIconParser.parseWeather(context, 0, nightMode);
        SequenceDrawable sequenceDrawable = new SequenceDrawable(0, weatherDrawables);
        remoteViews.setViewPadding(R.id.temperature_iv, paddingPx, 0, 0, 0);
        remoteViews.setImageViewBitmap(R.id.temperature_iv, DrawableUtil.toBitmap(sequenceDrawable));

        int textColor = nightMode ? Color.WHITE : Color.parseColor("#222222");

        remoteViews.setTextColor(R.id.city_tv, textColor);
        remoteViews.setTextColor(R.id.weather_desc_tv, textColor);

        remoteViews.setTextColor(R.id.news_title_tv, textColor);

        remoteViews.setViewVisibility(R.id.weather_iv, View.INVISIBLE);
        remoteViews.setTextViewText(R.id.city_tv, "未知");
        remoteViews.setTextViewText(R.id.weather_desc_tv, "-");
        remoteViews.setViewVisibility(R.id.weather_quality_tv, View.INVISIBLE);
    }

    /**
     * With alwaysUpdate false (called from buildFromIntent), it draws only when the tile is
     * neither already showing memory nor showing a trash size still above the threshold. With true
     * (called after a small scan result), it always redraws and posts notification 10010 itself.
     */
    private void updateCleanState(boolean alwaysUpdate) {
        if (!alwaysUpdate) {
            if (notifyState == 1) {
                return;
            } else {
                if (notifyState == 2 && cleanableSize > minCleanSize) {
                    return;
                }
            }
        }

        // Totals are summed over every memory entry returned.
        long totalMem = 0l;
        long availableMem = 0l;
        for (MemoryUtil.MemoryInfo ramData : MemoryUtil.getMemoryInfos()) {
            totalMem += ramData.getTotalSize();
            availableMem += ramData.getAvailableSize();
        }

        // With no memory info there is nothing to draw, and notifyState keeps its old value.
        if (totalMem == 0) {
            return;
        }

        Logger2.error("CleanStyleNotify", "available size=" + availableMem + ", total size=" + totalMem);

        // Computes the used percentage; for example, a total of 8000 with 2000 available gives 100
        // * 6000 / 8000 = 75.
        int memPercent = Math.round(100 * (totalMem - availableMem) / totalMem);
        // A result of 0 is shown as 1.
        memPercent = memPercent == 0 ? 1 : memPercent;

        List<Drawable> memoryDrawables = NumberIconParser.parseExpedite(context, memPercent);
        SequenceDrawable sequenceDrawable = new SequenceDrawable(0, memoryDrawables);

        remoteViews.setImageViewBitmap(R.id.storage_iv, DrawableUtil.toBitmap(sequenceDrawable));
        remoteViews.setTextViewText(R.id.clean_tv, context.getString(R.string.notify_tool_clean_mobile));
        // A value of 50 or more gets the clear-now background, so 75 uses it while 40 gets the
        // expedite background.
        remoteViews.setInt(R.id.clean_tv, "setBackgroundResource",
                memPercent >= 50 ? R.drawable.clear_now_bg : R.drawable.expedite_mobile_bg);

        notifyState = 1;

        // On the buildFromIntent path the caller builds and returns the notification, so posting
        // here is needed only for the asynchronous scan path.
        if (alwaysUpdate) {
            Notification notification = PermanentNotifyHelper.buildNotification(context, remoteViews);
            if (notification != null) {
                NotificationManagerCompat.from(context).notify(10010, notification);
            }
        }
    }

    private void registerCleaner() {
        // Without the plugin no listeners are created, and the tile keeps showing memory use.
        if (RePlugin.isPluginInstalled("360cleanerx")) {
            scanListener = new IScanListener() {
                @Override
                public void onScanResult(final ScanResult result) {
                    // 4: 扫描完成
                    if (result.code == 4) {
                        Logger2.error("CleanStyleNotify", "onScanResult result code=CODE_FINISH, cleanableSize=" + result.cleanableSize + ",minCleanSize=" + minCleanSize);
                        // Posted to the main looper so cleanableSize, notifyState and remoteViews
                        // are updated on the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                cleanableSize = result.cleanableSize;
                                // The comparison is strictly greater, so a size equal to
                                // minCleanSize takes the memory path.
                                if (result.cleanableSize > minCleanSize) {
                                    showCleanableNotification(result.cleanableSize);
                                } else {
                                    updateCleanState(true);
                                }
                            }
                        });
                    }
                }
            };
            clearListener = new IClearListener() {
                @Override
                public void onClearResult(ClearResult result) {
                    // 4: 清理完成
                    if (result.code == 4) {
                        Logger2.error("CleanStyleNotify", "onClearResult finish start scan");
                        // After a clear finishes, a new scan starts with a null listener.
                        CleanerSDK.scan(null);
                    }
                }
            };

            // Scan start and listener registration run through LogicHandler.post, not inside the
            // constructor.
            LogicHandler.post(new Runnable() {
                @Override
                public void run() {
                    CleanerSDK.scan(scanListener);
                    CleanerSDK.addClearListener(clearListener);
                }
            });
        }
    }

    /**
     * Draws the cleanable size and posts 10010; notifyState becomes 2 only when a notification was
     * built, so a null build leaves the state as it was.
     */
    private void showCleanableNotification(long cleanableSize) {
        List<Drawable> sizeDrawables = NumberIconParser.parseClear(context, cleanableSize);
        SequenceDrawable sequenceDrawable = new SequenceDrawable(0, sizeDrawables);

        remoteViews.setImageViewBitmap(R.id.storage_iv, DrawableUtil.toBitmap(sequenceDrawable));
        remoteViews.setTextViewText(R.id.clean_tv, context.getString(R.string.notify_tool_clean_trash));
        remoteViews.setInt(R.id.clean_tv, "setBackgroundResource", R.drawable.clear_now_bg);

        Notification notification = PermanentNotifyHelper.buildNotification(context, remoteViews);
        if (notification != null) {
            NotificationManagerCompat.from(context).notify(10010, notification);
            notifyState = 2;
        }
    }

}
