/*
 * Reads the update interval in milliseconds from app preferences under the "webview" key.
 */
package launcher;

import com.qihoo.browser.update.UpdateIntervalProvider;

public class WebViewIntervalPref extends UpdateIntervalProvider {
    @Override
    protected long getIntervalMsFromPref() {
        return AppPrefs.getInstance().getUpdateIntervalMs("webview");
    }
}
