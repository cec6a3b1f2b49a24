package launcher;

import com.qihoo.browser.update.h;

public class WebViewIntervalPref extends h {
    @Override
    protected long getIntervalMsFromPref() {
        return AppPrefs.getInstance().getUpdateIntervalMs("webview");
    }
}
