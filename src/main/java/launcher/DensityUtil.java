/*
 * Converts density-independent pixels to pixels using the display density and rounds to the
 * nearest int; dipToPx only forwards to dp2px.
 */
package launcher;

import android.content.Context;

public class DensityUtil {

    public static int dipToPx(Context context, float dip) {
        return dp2px(context, dip);
    }

    /**
     * Adding 0.5 before the int cast rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0,
     * so 5 px.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
