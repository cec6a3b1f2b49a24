/*
 * Reads each switch fresh from the default shared preferences of AppContextHolder.appContext on
 * every call. That context must be set first, and a changed switch takes effect at the next call.
 */
package launcher;

import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.View;

import com.qihoo.browser.plugin.AppContextHolder;

/**
 * Switches kept in the default preferences (the browser plug-in writes them).
 */
public class FeatureFlags {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.appContext);
    }

    public static boolean useBuildInfoInDeviceId() {
        return prefs().getBoolean("pref_device_id_with_build", false);
    }

    /**
     * With the grey-mode switch on, the whole window is drawn without colour.
     */
    public static void applyToDecorView(View decorView) {
        // Returns without touching the view when the switch is off, so a grey layer applied by an
        // earlier call is not removed here.
        if (decorView == null || !prefs().getBoolean("pref_gray_mode", false)) {
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // A saturation of 0 drops all colour. Drawing the decor view as a hardware layer with this
        // paint applies the filter to the whole view tree at once.
        decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }
}
