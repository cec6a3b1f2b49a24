/*
 * Keeps one process-wide table from package names to plugin names, filled with nineteen entries
 * when the class loads. getPluginName looks a package up and returns null when it has no entry.
 * putPluginName adds a pair or replaces the name already stored for that package, and every later
 * lookup by any caller sees the change.
 */
package com.qihoo.browser.plugin;

import java.util.HashMap;
import java.util.Map;

public class PluginNameMapper {
    /**
     * Filled by an instance initializer on an anonymous HashMap subclass; keys are unique, so a
     * second put for the same package overwrites the first.
     */
    private static Map<String, String> pluginNames = new HashMap<String, String>() {
        {
            put("com.qh.mse.browser", "solrador");
            put("com.qh.mse.account", "accountx");
            put("com.qh.mse.cleaner", "cleanerx");
            put("com.qh.mse.barcodescan", "barcode_scanx");
            put("com.qh.mse.zip", "zipx");
            put("com.qh.mse.wallet", "walletx");
            put("com.qh.mse.utility", "utilityx");
            put("com.qh.mse.game360", "360gamex");
            put("com.qh.mse.gamecm", "gamecmx");
            put("com.qh.mse.office", "officex");
            put("com.qh.mse.pdf", "pdfx");
            put("com.qh.mse.freewifi", "freewifix");
            put("com.qh.mse.castscreen", "castscreenx");
            put("com.qh.mse.push", "pushx");
            put("com.qh.msereader", "novelx");
            put("com.qh.mse.share", "sharex");
            put("com.qh.mse.kssdk", "kuaishoux");
            put("com.qh.mse.freenovel", "quabera");
            put("com.qh.mse.answer", "answerx");
        }
    };

    public static String getPluginName(String packageName) {
        return pluginNames.get(packageName);
    }

    public static void putPluginName(String packageName, String pluginName) {
        pluginNames.put(packageName, pluginName);
    }
}
