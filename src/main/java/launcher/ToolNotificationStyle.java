/*
 * Builds the style "C" permanent notification, which has a weather area and three shortcut tiles
 * for favourites, scan and search, each wired in initViews to its own BrowserActivity action. One
 * RemoteViews is created in the constructor. applyTheme draws the placeholder weather state and
 * the day or night colours and icons, and buildWeatherNotification later overwrites the weather
 * area with real data. buildFromIntent reads nothing from its intent and just returns a
 * notification of the current views.
 */
package launcher;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RemoteViews;

import com.qh.mse.R;
import com.qihoo.browpf.weather.QWeatherBean;
import com.qihoo.browser.notification.PermanentNotifyHelper;
import com.qihoo.browser.notification.PermanentNotifyStyle;
import com.qihoo.browser.util.DrawableUtil;

import java.util.List;

/**
 * 带天气和快捷方式的常驻Notification布局样式
 */
public class ToolNotificationStyle implements PermanentNotifyStyle {
    /**
     * Read once in initViews and used by every later temperature and weather-icon draw, so a theme
     * change after construction is not picked up.
     */
    private boolean nightMode;
    // 温度数字图标的左侧填充
    private int paddingPx;
    private Context context;
    /**
     * Shared by every method; each Notification reflects its state at the moment of building.
     */
    private RemoteViews remoteViews = null;

    public ToolNotificationStyle(@NonNull Context context) {
        this.context = context;
        this.paddingPx = DensityUtil.dp2px(this.context, 8F);
        initViews();
    }

    private void initViews() {
        // 布局初始化完成后, 后续的数据更新都调用remoteViews相关方法就可以了
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.permanent_notification_style_tool);
        nightMode = PermanentNotifyHelper.isNightMode(context);

        // apply default theme
        applyTheme(nightMode);

        // 设置天气容器的点击事件
        Intent weatherIntent = PermanentNotifyHelper.createIntent(context,
                "com.qihoo.browser.BrowserActivity",
                "com.qihoo.browser.action.permanent_notify.click_weather");
        // Request codes 17 (weather), 14 (favourites), 15 (scan) and 16 (search) keep each tile's
        // PendingIntent distinct.
        PendingIntent pendingIntent = PermanentNotifyHelper.createPendingIntent(context, weatherIntent, 17);

        remoteViews.setOnClickPendingIntent(R.id.weather_iv, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.temperature_iv, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.weather_container, pendingIntent);

        Intent intent = PermanentNotifyHelper.createIntent(context, "com.qihoo.browser.BrowserActivity",
                "com.qihoo.browser.action.permanent_notify.click_fav");
        pendingIntent = PermanentNotifyHelper.createPendingIntent(context, intent, 14);
        remoteViews.setOnClickPendingIntent(R.id.fav_container, pendingIntent);

        intent = PermanentNotifyHelper.createIntent(context, "com.qihoo.browser.BrowserActivity",
                "com.qihoo.browser.action.permanent_notify.click_scan");
        pendingIntent = PermanentNotifyHelper.createPendingIntent(context, intent, 15);
        remoteViews.setOnClickPendingIntent(R.id.scan_container, pendingIntent);

        intent = PermanentNotifyHelper.createIntent(context, "com.qihoo.browser.BrowserActivity",
                "com.qihoo.browser.action.permanent_notify.click_search");
        pendingIntent = PermanentNotifyHelper.createPendingIntent(context, intent, 16);
        remoteViews.setOnClickPendingIntent(R.id.search_container, pendingIntent);
    }

    @Override
    public Notification buildFromIntent(@NonNull Intent intent) {
        // The intent's extras are not read; only prepare runs before the current views are built.
        PermanentNotifyHelper.prepare(context);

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

            String qualityLevelName = WeatherIcons.lookup.getAqiLevel(aqi);
            remoteViews.setTextViewText(R.id.weather_quality_tv, qualityLevelName);

            int bgDrawable = WeatherIcons.lookup.getAqiIcon(aqi);

            remoteViews.setViewVisibility(R.id.weather_quality_tv, View.VISIBLE);

            int qualityTvColor = Color.parseColor(WeatherIcons.lookup.getAqiColor(aqi));

            remoteViews.setTextColor(R.id.weather_quality_tv, qualityTvColor);

            remoteViews.setInt(R.id.weather_quality_tv, "setBackgroundResource", bgDrawable);

            // Shows "-" when realtime is absent.
            remoteViews.setTextViewText(R.id.weather_desc_tv, data.data.realtime != null ? data.data.realtime.getWeatherName() : "-");
        } else {
            // Without data, the weather area goes back to the placeholder state that applyTheme
            // draws: temperature 0, weather icon and quality hidden, city "未知" and description
            // "-".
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
    public String getStyleId() {
        return "C";
    }

    /**
     * This style holds nothing to release.
     */
    @Override
    public void destroy() {

    }

    /**
     * Draws the placeholder weather state with temperature 0, then colours the text and picks the
     * shortcut icons for night or day.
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
        // search_tv is set here and then again in both branches below, so the branch colour is the
        // one that stays.
        remoteViews.setTextColor(R.id.search_tv, textColor);

        remoteViews.setViewVisibility(R.id.weather_iv, View.INVISIBLE);
        remoteViews.setTextViewText(R.id.city_tv, "未知");
        remoteViews.setTextViewText(R.id.weather_desc_tv, "-");
        remoteViews.setViewVisibility(R.id.weather_quality_tv, View.INVISIBLE);

        // In night mode the shortcut labels turn white and use night icons, and the early return
        // skips the day settings below.
        if (nightMode) {
            remoteViews.setTextColor(R.id.fav_tv, Color.WHITE);
            remoteViews.setTextColor(R.id.scan_tv, Color.WHITE);
            remoteViews.setTextColor(R.id.search_tv, Color.WHITE);
            remoteViews.setImageViewResource(R.id.fav_iv, R.drawable.notice_collect_night);
            remoteViews.setImageViewResource(R.id.scan_iv, R.drawable.notice_scan_night);
            remoteViews.setImageViewResource(R.id.search_iv, R.drawable.notice_search_night);
            return;
        }

        // Day shortcut labels use #555555, which is lighter than the #222222 used for the weather
        // and news text.
        textColor = Color.parseColor("#555555");

        remoteViews.setTextColor(R.id.fav_tv, textColor);

        remoteViews.setTextColor(R.id.scan_tv, textColor);

        remoteViews.setTextColor(R.id.search_tv, textColor);

        remoteViews.setImageViewResource(R.id.fav_iv, R.drawable.notice_collect_day);
        remoteViews.setImageViewResource(R.id.scan_iv, R.drawable.notice_scan_day);
        remoteViews.setImageViewResource(R.id.search_iv, R.drawable.notice_search_day);

    }
}
