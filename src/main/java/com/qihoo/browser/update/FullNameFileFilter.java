/*
 * Accepts a file only when its bare name, without the directory, equals the given name exactly,
 * case included.
 */
package com.qihoo.browser.update;

import java.io.File;
import java.io.FileFilter;

public class FullNameFileFilter implements FileFilter {
    private final String name;

    public FullNameFileFilter(String name) {
        this.name = name;
    }

    @Override
    public boolean accept(File file) {
        return file.getName().equals(name);
    }
}
