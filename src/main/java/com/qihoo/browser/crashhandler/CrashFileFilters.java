/*
 * Three filters over one directory listing. The base filter drops Java crash files, zips and
 * subdirectories. The two subclasses split what remains by the renderer_ prefix, so every file the
 * base accepts matches exactly one of them.
 */
package com.qihoo.browser.crashhandler;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Native dumps: every plain file except the Java crash files and the upload archives. Dumps in
 * "other" are named "<processType>_...", so the renderer ones start with "renderer_".
 */
public class CrashFileFilters {
    public static class FileNameFilterBase implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // The suffix checks run first, so isFile, which touches the disk, is reached only for
            // candidate names.
            return !name.endsWith(".stacktrace") && !name.endsWith(".zip")
                    && new File(dir, name).isFile();
        }
    }

    public static class RendererFilter extends FileNameFilterBase {
        @Override
        public boolean accept(File dir, String name) {
            return super.accept(dir, name) && name.startsWith("renderer_");
        }
    }

    public static class NonRendererFilter extends FileNameFilterBase {
        @Override
        public boolean accept(File dir, String name) {
            return super.accept(dir, name) && !name.startsWith("renderer_");
        }
    }
}
