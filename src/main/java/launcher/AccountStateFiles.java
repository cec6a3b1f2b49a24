/*
 * Builds paths for marker files in the app's files directory. These are an in-use marker, written
 * once, and a stop file whose presence the service classes treat as disabled. For another app's
 * service, it maps this app's files path onto that app's data directory to find the same stop file
 * there. When the files directory cannot be obtained, the placeholder "/invalid_file_path" is
 * used.
 */
package launcher;

import android.content.Context;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.io.FileOutputStream;

public class AccountStateFiles
{
  private static String cachedDataDir;
  private static String cachedFilesDir;

  /**
   * Writes this app's package name into the file only if the file does not exist yet. Write errors
   * are ignored, and the stream is closed whenever it was opened.
   */
  private static final void writeMarkerFile(Context context, String filename)
  {
    File markerFile = new File(getFilesDirPath(context) + "/" + filename);
    if (markerFile.exists()) {
      return;
    }
    FileOutputStream os = null;
    try
    {
      os = context.openFileOutput(filename, Context.MODE_PRIVATE);
      os.write(context.getApplicationInfo().packageName.getBytes());
    }
    catch (Throwable ioe)
    {
    }
    finally
    {
      if (os != null)
        try {
          os.close();
        }
        catch (Throwable ioe) {
        }
    }
  }

  // maps this app's files directory onto the data directory of the service's app
  private static final File resolveSharedFile(Context context, ResolveInfo resinfo, String filename)
  {
    // Both paths are cached in statics on first use, since they depend only on this app.
    if (cachedDataDir == null) {
      cachedDataDir = context.getApplicationInfo().dataDir;
    }
    if (cachedFilesDir == null) {
      cachedFilesDir = getFilesDirPath(context);
      // The placeholder means the files directory was unavailable; clearing the cache lets the
      // next call retry.
      if (cachedFilesDir.equals("/invalid_file_path")) {
        cachedFilesDir = null;
        return null;
      }
    }

    // Example: files "/d/a/files", data "/d/a" and service dataDir "/d/b" give "/d/b/files" plus
    // "/" and the file name.
    return new File(cachedFilesDir.replace(cachedDataDir, resinfo.serviceInfo.applicationInfo.dataDir) + "/" + filename);
  }

  public static final void createInUseMarker(Context context)
  {
    writeMarkerFile(context, "qihoo360_accounts_inuse.ini");
  }

  public static final File getStopFileForService(Context context, ResolveInfo resinfo)
  {
    return resolveSharedFile(context, resinfo, "qihoo360_accounts_stop.ini");
  }

  public static final File getStopFile(Context context)
  {
    return new File(getFilesDirPath(context) + "/qihoo360_accounts_stop.ini");
  }

  /**
   * Returns the placeholder path if getFilesDir throws.
   */
  public static final String getFilesDirPath(Context context)
  {
    String filesDir = "/invalid_file_path";
    try {
      filesDir = context.getFilesDir().getPath();
    }
    catch (Throwable tr) {
    }
    return filesDir;
  }
}
