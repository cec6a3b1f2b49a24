/*
 * Reads a whole config file into a byte array, preferring a copy in the app's private files
 * directory over the bundled asset under navigation_config. It returns null when either source
 * fails to open or read, or when closing fails.
 */
package launcher;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConfigFileReader {
    public static byte[] readConfigBytes(Context context, String fileName) {
        InputStream in = null;
        byte[] bytes = null;
        try {
            File file = new File(context.getFilesDir(), fileName);
            if (file.exists()) {
                in = new FileInputStream(file);
            } else {
                in = context.getAssets().open("navigation_config/" + fileName);
            }
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            bytes = buffer;
        } catch (Exception e) {
            // ignore
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    bytes = null;
                }
            }
        }
        return bytes;
    }
}
