/*
 * Launch options that carry how a plugin is opened as a LaunchType, plus a title and a URL. All
 * three fields are public and mutable.
 */
package launcher;

import com.qihoo.browser.plugin.PluginLaunchOptions;

public class PluginEntry extends PluginLaunchOptions {
    public enum LaunchType {PUSH, ZDUrl, HTTP, NATIVE ,Main ,Shelf_or_Main};

    public LaunchType type;
    public String title;
    public String url;

    public PluginEntry(LaunchType type, String title, String url) {
        this.type = type;
        this.title = title;
        this.url = url;
    }
}
