package launcher;

import java.io.File;

public class FileUtils {

    public static boolean deleteFile(File file) {
        return FileUtils2.deleteFile(file);
    }

    public static void deleteFileQuietly(File file) {
        if (file != null) {
            file.delete();
        }
    }

    /**
     * Deletes the file or the whole directory below it; failures are ignored.
     */
    public static void deleteTreeQuietly(File file) {
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTreeQuietly(child);
            }
        }
        file.delete();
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
        return dir.mkdirs() || dir.isDirectory();
    }
}
