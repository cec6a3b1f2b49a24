/*
 * Persists one version string as the "version" key of global_config.properties inside the given
 * directory. saveVersion creates the directory when needed and merges into any existing file, so
 * other keys survive. getVersion returns null for a missing file, a read error or an empty value
 * alike.
 */
package launcher;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class VersionStore {
    private final File dir;

    public VersionStore(File dir) {
        this.dir = dir;
    }

    public File getConfigFile() {
        return new File(dir, "global_config.properties");
    }

    public boolean saveVersion(String version) {
        // mkdirs returns false when the directory already exists, so the second exists() still
        // accepts a directory created between the first check and the mkdirs call.
        if (dir.exists() || dir.mkdirs() || dir.exists()) {
            return writeProperty(getConfigFile().getPath(), "version", version);
        }
        return false;
    }

    public String getVersion() {
        final File confFile = getConfigFile();
        if (confFile.exists()) {
            // An empty stored value counts as no version.
            String version = readProperty(confFile.getPath(), "version");
            if (!TextUtils.isEmpty(version)) {
                return version;
            }
        }
        return null;
    }

    private String readProperty(String confPath, String key) {
        String value;
        FileInputStream in = null;
        try {
            Properties ppt = new Properties();
            in = new FileInputStream(confPath);
            ppt.load(in);
            value = ppt.getProperty(key);
        } catch (IOException e) {
            e.printStackTrace();
            value = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    private boolean writeProperty(String confPath, String key, String value) {
        Properties ppt = new Properties();
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(confPath);
            // Existing entries are loaded first so the rewrite below keeps every other key.
            ppt.load(in);
        } catch (IOException e) {
            // missing or unreadable file: start from empty properties
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        ppt.setProperty(key, value);

        boolean success = false;
        try {
            // The whole file is rewritten; success turns true as soon as store finishes, so a
            // later failure in close still returns true.
            out = new FileOutputStream(confPath);
            ppt.store(out, null);
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }
}
