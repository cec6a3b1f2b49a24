/*
 * Turns a number into a list of icon drawables, most significant digit first, with symbol icons
 * added around the digits, in the List<Drawable> form SequenceDrawable draws. Each table keeps a
 * symbol at index 0 and digit d at index d + 1, so the digit loops look up icons[i % 10 + 1].
 * parseWeather frames the digits with a square and a circle, parseClear scales a byte count to MB
 * or GB with one decimal below 10, and parseExpedite picks the red set at 50 and above.
 */
package launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.qh.mse.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NumberIconParser {

    /**
     * Index 0 is the leading square, indexes 1 to 10 are digits 0 to 9, and the last entry is the
     * trailing circle. The night table uses the same layout.
     */
    private final static int[] noticeDayIcons = new int[]{R.drawable.notice_weather_square_day,//左侧小方块
            R.drawable.notice_weather_number_0_day,
            R.drawable.notice_weather_number_1_day,
            R.drawable.notice_weather_number_2_day,
            R.drawable.notice_weather_number_3_day,
            R.drawable.notice_weather_number_4_day,
            R.drawable.notice_weather_number_5_day,
            R.drawable.notice_weather_number_6_day,
            R.drawable.notice_weather_number_7_day,
            R.drawable.notice_weather_number_8_day,
            R.drawable.notice_weather_number_9_day,
            R.drawable.notice_weather_circle_day//右侧小圆圈
    };

    private final static int[] noticeNightIcons = new int[]{R.drawable.notice_weather_square_night,
            R.drawable.notice_weather_number_0_night,
            R.drawable.notice_weather_number_1_night,
            R.drawable.notice_weather_number_2_night,
            R.drawable.notice_weather_number_3_night,
            R.drawable.notice_weather_number_4_night,
            R.drawable.notice_weather_number_5_night,
            R.drawable.notice_weather_number_6_night,
            R.drawable.notice_weather_number_7_night,
            R.drawable.notice_weather_number_8_night,
            R.drawable.notice_weather_number_9_night,
            R.drawable.notice_weather_circle_night
    };

    /**
     * Index 0 is the decimal point and indexes 1 to 10 are digits. MB sits at length - 2 and GB at
     * length - 1, and parseClear relies on that order.
     */
    private final static int[] clearIcons = new int[]{R.drawable.clear_point_day,//小数点
            R.drawable.clear_number_0_day,
            R.drawable.clear_number_1_day,
            R.drawable.clear_number_2_day,
            R.drawable.clear_number_3_day,
            R.drawable.clear_number_4_day,
            R.drawable.clear_number_5_day,
            R.drawable.clear_number_6_day,
            R.drawable.clear_number_7_day,
            R.drawable.clear_number_8_day,
            R.drawable.clear_number_9_day,
            R.drawable.clear_mb_day,//MB
            R.drawable.clear_gb_day//GB
    };

    //蓝色
    private final static int[] expediteBlueIcons = new int[]{R.drawable.expedite_percent_blue_day,//百分号
            R.drawable.expedite_number_0_blue_day,
            R.drawable.expedite_number_1_blue_day,
            R.drawable.expedite_number_2_blue_day,
            R.drawable.expedite_number_3_blue_day,
            R.drawable.expedite_number_4_blue_day,
            R.drawable.expedite_number_5_blue_day,
            R.drawable.expedite_number_6_blue_day,
            R.drawable.expedite_number_7_blue_day,
            R.drawable.expedite_number_8_blue_day,
            R.drawable.expedite_number_9_blue_day
    };

    //红色
    private final static int[] expediteRedIcons = new int[]{R.drawable.expedite_percent_red_day,
            R.drawable.expedite_number_0_red_day,
            R.drawable.expedite_number_1_red_day,
            R.drawable.expedite_number_2_red_day,
            R.drawable.expedite_number_3_red_day,
            R.drawable.expedite_number_4_red_day,
            R.drawable.expedite_number_5_red_day,
            R.drawable.expedite_number_6_red_day,
            R.drawable.expedite_number_7_red_day,
            R.drawable.expedite_number_8_red_day,
            R.drawable.expedite_number_9_red_day
    };

    /**
     * Example: -12 by day. The loop prepends 2, then 1, the square is prepended for the sign and
     * the circle is appended, giving [square, 1, 2, circle]. For 0 the loop adds nothing, so a
     * single 0 digit is inserted.
     */
    public static List<Drawable> parseWeather(Context context, int number, boolean isNight) {
        Logger2.error("NumberIcons", "parseWeather number=" + number);
        int[] icons;
        if (isNight) {
            icons = noticeNightIcons;
        } else {
            icons = noticeDayIcons;
        }
        List<Drawable> drawables = new ArrayList<>();
        for (int i = Math.abs(number); i > 0; i /= 10) {
            // Digits come out least significant first, so each one is inserted at the front.
            drawables.add(0, ContextCompat.getDrawable(context, icons[i % 10 + 1]));
        }
        if (number < 0) {
            drawables.add(0, ContextCompat.getDrawable(context, icons[0]));
        } else if (number == 0) {
            //数字0
            drawables.add(0, ContextCompat.getDrawable(context, icons[1]));
        }
        //数字右边的小空心圈圈
        drawables.add(ContextCompat.getDrawable(context, icons[icons.length - 1]));
        return drawables;
    }

    /**
     * The MB and GB suffixes treat number as bytes. Values under 0.1 GB are shown in MB, with a
     * floor of 0.1 MB. For example, 1,610,612,736 gives 1536 MB, which is 1.5 GB, shown as [1,
     * point, 5, GB]. Zero gives 0.1 MB, shown as [0, point, 1, MB].
     */
    public static List<Drawable> parseClear(Context context, long number) {
        int type = 0;
        float clearNumber = number / 1024f / 1024f;
        // The MB value is divided once more, so the 0.1 threshold is tested in GB (about 102.4
        // MB).
        if (clearNumber / 1024f < 0.1f) {
            type = 1;
            if (clearNumber < 0.1f) {
                clearNumber = 0.1f;
            }
        } else {
            clearNumber = clearNumber / 1024f;
        }
        Logger2.error("NumberIcons", "parseClear number=" + clearNumber);
        //1位小数
        if (clearNumber < 10)
            clearNumber = Math.round(clearNumber * 10) / 10f;
        else
            clearNumber = Math.round(clearNumber);
        List<Drawable> drawables = new ArrayList<>();
        int[] icons = clearIcons;
        // Below 1 the digit loop would add nothing, so a single 0 stands for the integer part.
        if (clearNumber < 1) {
            drawables.add(0, ContextCompat.getDrawable(context, icons[1]));
        } else {
            for (int i = (int) clearNumber; i > 0; i /= 10) {
                drawables.add(0, ContextCompat.getDrawable(context, icons[i % 10 + 1]));
            }
        }

        // Locale.US fixes the decimal separator as '.', so indexOf finds it on any device locale.
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        String stringNum = format.format(clearNumber);
        int index = stringNum.indexOf(".");
        //拆分小数点
        if (index > 0) {
            drawables.add(ContextCompat.getDrawable(context, icons[0]));
            // After rounding, one digit follows the point, e.g. "2.5" gives 5.
            drawables.add(ContextCompat.getDrawable(context, icons[Integer.parseInt(stringNum.substring(index + 1)) % 10 + 1]));
        }
        // type 0 means the value was converted to GB; type 1 means it stayed in MB.
        if (type == 0) {
            //GB
            drawables.add(ContextCompat.getDrawable(context, icons[icons.length - 1]));
        } else {
            //MB
            drawables.add(ContextCompat.getDrawable(context, icons[icons.length - 2]));
        }
        return drawables;
    }

    /**
     * Example: 73 uses the red set and gives [7, 3, percent]. 49 uses blue and gives [4, 9,
     * percent].
     */
    public static List<Drawable> parseExpedite(Context context, int number) {
        Logger2.error("NumberIcons", "parseExpedite number=" + number);
        List<Drawable> drawables = new ArrayList<>();
        int[] icons;
        if (number >= 50)
            icons = expediteRedIcons;
        else icons = expediteBlueIcons;
        for (int i = number; i > 0; i /= 10) {
            drawables.add(0, ContextCompat.getDrawable(context, icons[i % 10 + 1]));
        }
        drawables.add(ContextCompat.getDrawable(context, icons[0]));
        return drawables;
    }
}
