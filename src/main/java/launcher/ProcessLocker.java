package launcher;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * Cross-process lock on a file. A lock taken by tryLock stays held for the life of the process.
 */
public class ProcessLocker {
    private final Context context;
    private final String lockPath;
    private FileChannel channel;
    private FileLock lock;

    public ProcessLocker(Context context, String lockPath) {
        this.context = context;
        this.lockPath = lockPath;
    }

    public synchronized boolean tryLock() {
        if (lock != null && lock.isValid()) {
            return true;
        }
        try {
            File file = new File(lockPath);
            FileUtils.ensureDirectory(file.getParentFile());
            channel = new RandomAccessFile(file, "rw").getChannel();
            lock = channel.tryLock();
            return lock != null;
        } catch (Exception e) {
            Logger2.error("ProcessLocker", "tryLock " + lockPath + ": " + e);
            return false;
        }
    }
}
