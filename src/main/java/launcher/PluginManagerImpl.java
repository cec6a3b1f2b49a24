package launcher;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * The host's checks for APK plugins under apkloaderV2: a plugin's version may not go below the last
 * accepted one, and its signature must stay the one it was first accepted with.
 */
public class PluginManagerImpl implements PluginManager {
    private final SharedPreferences prefs;

    public PluginManagerImpl(Context context) {
        prefs = context.getSharedPreferences("apk_plugins", Context.MODE_PRIVATE);
    }

    /**
     * No version cap: every accepted version may load.
     */
    @Override
    public long getVersionCode(String name) {
        return Long.MAX_VALUE;
    }

    /**
     * The last accepted version, below which version folders are dropped; null before the first.
     */
    @Override
    public VersionInfo getPlugin(String name) {
        final long version = prefs.getLong(name + "_ver", -1);
        if (version <= 0) {
            return null;
        }
        return new VersionInfo() {
            @Override
            public int getVersion() {
                return (int) version;
            }
        };
    }

    /**
     * True when another holder (this or another process) has the version's lock file.
     */
    @Override
    public boolean isInUse(Context context, File lockFile) {
        if (!lockFile.exists()) {
            return false;
        }
        try (RandomAccessFile raf = new RandomAccessFile(lockFile, "rw"); FileChannel channel = raf.getChannel()) {
            FileLock lock = channel.tryLock();
            if (lock == null) {
                return true;
            }
            lock.release();
            return false;
        } catch (OverlappingFileLockException e) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isVersionValid(String name, long versionCode) {
        return versionCode > 0 && versionCode >= prefs.getLong(name + "_ver", -1);
    }

    @Override
    public boolean putString(String name, String signatureMd5) {
        if (signatureMd5 == null) {
            return false;
        }
        String pinned = prefs.getString(name + "_sig", null);
        if (pinned == null) {
            prefs.edit().putString(name + "_sig", signatureMd5).apply();
            return true;
        }
        return pinned.equalsIgnoreCase(signatureMd5);
    }

    @Override
    public boolean putLong(String name, long versionCode) {
        if (!isVersionValid(name, versionCode)) {
            return false;
        }
        prefs.edit().putLong(name + "_ver", versionCode).apply();
        return true;
    }
}
