/*
 * Resolves a file name against src/test/plugins, relative to the directory the tests run in. It
 * passes the absolute path to RePlugin.install and returns the resulting PluginInfo.
 */
package com.qihoo.browser.plugin;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;

/** Installs a test plug-in file from src/test/plugins through the framework (which copies it). */
public final class PluginTestFiles {

    public static PluginInfo install(String fileName) {
        return RePlugin.install(new File("src/test/plugins", fileName).getAbsolutePath());
    }

    private PluginTestFiles() {
    }
}
