package launcher;

import android.content.Intent;

import com.qihoo.browser.util.IntentExtras;

/**
 * Look of a screen handed on in the starting intent: night mode, full screen, title colour (-1 =
 * none) and title text mode (3 = white text).
 */
public class ThemeConfig {
    public boolean nightMode;
    public boolean fullScreen;
    public int themeColor = -1;
    public int modelType;

    public static ThemeConfig fromIntent(Intent intent) {
        ThemeConfig config = new ThemeConfig();
        config.nightMode = IntentExtras.getBooleanExtra(intent, "night_mode", false);
        config.fullScreen = IntentExtras.getBooleanExtra(intent, "full_screen", false);
        config.themeColor = IntentExtras.getIntExtra(intent, "theme_color", -1);
        config.modelType = IntentExtras.getIntExtra(intent, "model_type", 0);
        return config;
    }

    public void writeToIntent(Intent intent) {
        intent.putExtra("night_mode", nightMode);
        intent.putExtra("full_screen", fullScreen);
        intent.putExtra("theme_color", themeColor);
        intent.putExtra("model_type", modelType);
    }
}
