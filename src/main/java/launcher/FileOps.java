/*
 * Recursive file helpers: deleteDir walks depth-first through deleteFile, cleanDir calls deleteDir
 * on each child, and copyFile streams one file into another.
 */
package launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileOps {

    /**
     * Leaves dir as an existing, empty directory.
     */
    public static boolean cleanDir(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteDir(file);
                }
            }
        } else {
            // A plain file at this path is removed so that mkdirs can create the directory; a
            // missing path simply goes on to mkdirs.
            dir.delete();
        }
        dir.mkdirs();
        File[] left = dir.listFiles();
        // True only when the directory now exists and lists no entries; listFiles returns null if
        // it could not be created.
        return left != null && left.length == 0;
    }

    public static boolean deleteFile(File file) {
        // A file that does not exist counts as deleted, so deleting twice still returns true; null
        // returns false.
        return file != null && (!file.exists() || file.delete());
    }

    /**
     * Deletes the file or directory with everything below it.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        // listFiles returns null for a plain file, so this one method deletes both files and
        // directories. Children go first because a directory that is not empty cannot be deleted,
        // and only the top entry's result is returned.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        return deleteFile(dir);
    }

    public static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            // Opening with FileOutputStream truncates an existing target.
            out = new FileOutputStream(to);
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            // A failed copy deletes whatever was written so far; a missing source also lands here
            // and deletes the target.
            to.delete();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignore) {
            }
        }
    }
}
