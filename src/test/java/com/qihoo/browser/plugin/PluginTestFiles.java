package com.qihoo.browser.plugin;

import android.content.Context;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Installs a test plug-in file from src/test/plugins through the framework. */
public final class PluginTestFiles {

    public static PluginInfo install(Context context, String fileName) throws Exception {
        File copy = new File(context.getCacheDir(), fileName);
        Files.copy(new File("src/test/plugins", fileName).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return RePlugin.install(copy.getPath());
    }

    private PluginTestFiles() {
    }
}
