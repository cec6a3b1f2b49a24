/*
 * Streams one file into a new single-entry archive, 8 KB at a time. Any IOException, such as an
 * unreadable source or an unwritable target, returns false.
 */
package com.qihoo.browser.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Writes srcPath as the single entry, under its own name, of a new archive at zipPath.
     */
    public static boolean zip(String zipPath, String srcPath) {
        File src = new File(srcPath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
             InputStream in = new FileInputStream(src)) {
            // Only the file name goes into the entry, so the archive holds no directory path.
            out.putNextEntry(new ZipEntry(src.getName()));
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.closeEntry();
            // If closing the streams afterwards throws, the catch still turns the result into
            // false.
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
