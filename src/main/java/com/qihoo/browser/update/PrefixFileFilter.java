/*
 * Accepts a file when its bare name, without the directory, begins with the given prefix, case
 * included.
 */
package com.qihoo.browser.update;

import java.io.File;
import java.io.FileFilter;

public class PrefixFileFilter implements FileFilter {
    private final String prefix;

    public PrefixFileFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File file) {
        return file.getName().startsWith(prefix);
    }
}
