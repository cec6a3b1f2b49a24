/*
 * Thin wrappers: the plain and quiet deletes forward to FileUtils2, the tree delete forwards to
 * FileOps.deleteDir, and ensureDirectory creates a directory path.
 */
package launcher;

import java.io.File;

public class FileUtils {

    public static boolean deleteFile(File file) {
        return FileUtils2.deleteFile(file);
    }

    public static void deleteFileQuietly(File file) {
        FileUtils2.deleteFile(file);
    }

    /**
     * Deletes the file or the whole directory below it; failures are ignored.
     */
    public static void deleteTreeQuietly(File file) {
        FileOps.deleteDir(file);
    }

    /**
     * Creates the directory with its parents; a plain file in its place is replaced.
     */
    public static boolean ensureDirectory(File dir) {
        if (dir.isDirectory()) {
            return true;
        }
        if (dir.exists()) {
            dir.delete();
        }
        // The isDirectory check keeps the result true when another thread or process created the
        // directory between the earlier checks and mkdirs.
        return dir.mkdirs() || dir.isDirectory();
    }
}
