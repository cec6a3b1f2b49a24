/*
 * Re-exports resource ids from com.qh.mse.R as static int fields, grouped into drawable, layout
 * and id just as R groups them. The fields are not final, so they are not compile-time constants.
 * Code reading PushR fields therefore gets each value from the field at run time, and that value
 * is copied from R when its nested class is first initialized.
 */
package com.qihoo.browser.pushmanager;

import com.qh.mse.R;

/**
 * 用于访问R文件
 */
public final class PushR {
    /**
     * Drawable ids, named exactly as in R, including permnent_ntofiy_smallicon.
     */
    public static class drawable {
        public static int permnent_ntofiy_smallicon = R.drawable.permnent_ntofiy_smallicon;
        public static int push_notification_small_icon = R.drawable.push_notification_small_icon;
        public static int push_notification_tv_bg = R.drawable.push_notification_tv_bg;
        public static int push_notification_tv_bg_black = R.drawable.push_notification_tv_bg_black;
        public static int app_icon = R.drawable.app_icon;
        public static int push_info = R.drawable.push_info;
        public static int push_novel = R.drawable.push_novel;
        public static int push_news = R.drawable.push_news;
        public static int push_hongbao = R.drawable.push_hongbao;
        public static int push_soft_info = R.drawable.push_soft_info;
        public static int push_video = R.drawable.push_video;
        public static int push_football = R.drawable.push_football;
        public static int push_hotsearch = R.drawable.push_hotsearch;
        public static int push_free = R.drawable.push_free;
        public static int wifi_notify_con = R.drawable.wifi_notify_con;

        public static int app_icon_5_0_push = R.drawable.app_icon_5_0_push;
        public static int home_toolbar_search_skin = R.drawable.home_toolbar_search_skin;
        public static int home_toolbar_search_day_night = R.drawable.home_toolbar_search_day_night;
    }

    /**
     * Layout ids copied from R.layout under the same names.
     */
    public static class layout {
        public static int push_notification = R.layout.push_notification;
        public static int push_notification_no_margin = R.layout.push_notification_no_margin;
        public static int push_banner_layout = R.layout.push_banner_layout;
        public static int push_banner_layout_large = R.layout.push_banner_layout_large;
        public static int push_hotsearch_layout = R.layout.push_hotsearch_layout;
        public static int custom_meizu_notification_layout = R.layout.custom_meizu_notification_layout;
        public static int push_icon_style = R.layout.push_icon_style;
        public static int push_icon_style_huawei = R.layout.push_icon_style_huawei;
        public static int push_icon_style_without_material = R.layout.push_icon_style_without_material;
    }

    /**
     * View ids copied from R.id, with pictrue spelled as it is in R.
     */
    public static class id {
        public static int title = R.id.title;
        public static int content = R.id.content;
        public static int time = R.id.time;
        public static int pictrue = R.id.pictrue;
        public static int big_icon = R.id.big_icon;

        public static int push_banner = R.id.push_banner;
        public static int hotsearch_icon = R.id.hotsearch_icon;
        public static int item1 = R.id.item1;
        public static int item2 = R.id.item2;
        public static int item3 = R.id.item3;
        public static int item4 = R.id.item4;
        public static int custom_icon = R.id.custom_icon;
        public static int noti_iv_tv_bg1 = R.id.noti_iv_tv_bg1;
        public static int news1 = R.id.news1;
        public static int news2 = R.id.news2;
        public static int noti_iv_tv_bg2 = R.id.noti_iv_tv_bg2;
        public static int iv_notification_label = R.id.iv_notification_label;

        /**
         * A second set of ids with the _no_margin suffix, parallel to noti_iv_tv_bg1 through
         * iv_notification_label above.
         */
        public static int noti_iv_tv_bg1_no_margin = R.id.noti_iv_tv_bg1_no_margin;
        public static int news1_no_margin = R.id.news1_no_margin;
        public static int news2_no_margin = R.id.news2_no_margin;
        public static int noti_iv_tv_bg2_no_margin = R.id.noti_iv_tv_bg2_no_margin;
        public static int iv_notification_label_no_margin = R.id.iv_notification_label_no_margin;
    }
}
