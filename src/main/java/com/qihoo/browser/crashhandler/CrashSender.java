/*
 * Manages stored crash files and hands them to CrashUploader. A Java crash is saved through
 * CrashFileStore under a millisecond-timestamp name. uploadAllCrash trims the saved Java files to
 * the newest five, then posts one upload per file on a Handler, one second apart. It then does the
 * same for three groups of native dump files chosen by filename filters. Each group shares an
 * UploadCounter, which notifies CrashHandlerManager.listener after every file in the group has
 * finished.
 */
package com.qihoo.browser.crashhandler;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import launcher.Logger2;

public class CrashSender {

  public static File getCrashDir(Context context) {
    return context.getDir("socrash", Context.MODE_PRIVATE);
  }

  /**
   * Subdirectory other inside the crash directory, created on demand; the renderer and
   * non-renderer filters select native files from it.
   */
  public static File getOtherCrashDir(Context context) {
    File crashDir = getCrashDir(context);
    File otherCrashDir = new File(crashDir, "other");
    if (!otherCrashDir.exists()) {
      otherCrashDir.mkdirs();
    }
    return otherCrashDir;
  }

  public static String getCrashDirPath(Context context) {
    return getCrashDir(context).getAbsolutePath();
  }

  /**
   * Any exception while saving is swallowed, so it never reaches the caller.
   */
  static void saveCurrentCrash(CrashMessage message) {
    try {
      CrashFileStore.saveMessage(CrashHandlerManager.appContext, generateFileName(), message);
    } catch (Exception e) {
    }
  }

  /**
   * Epoch milliseconds plus .stacktrace. While the digit count stays the same, lexical order
   * equals chronological order, which trimOldFiles relies on when it sorts.
   */
  private static String generateFileName() {
    Time time = new Time();
    time.setToNow();
    return time.toMillis(false) + ".stacktrace";
  }

  static void uploadAllCrash(Context context) {
    Logger2.debug("ExceptionUpload", "uploadAllCrash - start");

    String[] files = CrashFiles.listCrashFiles(context, false);

    // Deleted names stay in the array. Their scheduled uploads find no file and simply count as
    // finished.
    trimOldFiles(context, files);

    UploadCounter uploadCounter = null;
    // The counter exists only when there are files, so an empty list never reaches the listener
    // for crash_java.
    if (files != null && files.length > 0) {
      HashMap<String, String> extras = new HashMap<>();
      extras.put("wid", CrashHandlerManager.getStrategy().getAppKey());

      uploadCounter = UploadCounter.create(files.length, "crash_java", extras);
    }

    // send the crash files one second apart
    final Handler handler = new Handler();
    // The Handler above binds to the calling thread's Looper, so uploadAllCrash must run on a
    // thread that has one.
    long delay = 0;
    for (final String filename : files) {
      final UploadCounter fUploadCounter = uploadCounter;
      handler.postDelayed(new Runnable() {
        public void run() {
          Log.i("ExceptionUpload", "Sending file " + filename);
          uploadJavaFile(context, filename, fUploadCounter);
        }
      }, delay);
      delay += 1000;
    }

    // Three native groups, each with its own counter and crash type: matching files in the crash
    // directory itself, then renderer and non-renderer files in the other subdirectory.
    uploadNativeFiles(context, getCrashDir(context), new CrashFileFilters.FileNameFilterBase(),
        "crash_native");
    uploadNativeFiles(context, getOtherCrashDir(context), new CrashFileFilters.RendererFilter(),
        "crash_native_renderer");
    uploadNativeFiles(context, getOtherCrashDir(context), new CrashFileFilters.NonRendererFilter(),
        "crash_native_other");
  }

  private static void uploadNativeFiles(final Context context, final File dir,
      FilenameFilter filter, String crashType) {
    // Returns quietly when the directory is absent. list returns null on an I/O error, which is
    // also treated as nothing to send.
    if (!dir.isDirectory() || !dir.exists()) {
      return;
    }
    final Handler handler = new Handler();

    String[] files = dir.list(filter);
    if (files == null) {
      return;
    }
    UploadCounter uploadCounter = null;
    if (files.length > 0) {
      HashMap<String, String> extras = new HashMap<>();
      extras.put("wid", CrashHandlerManager.getStrategy().getAppKey());
      uploadCounter = UploadCounter.create(files.length, crashType, extras);
    }
    long delay = 0;
    for (final String filename : files) {
      final UploadCounter fUploadCounter = uploadCounter;
      handler.postDelayed(new Runnable() {
        public void run() {
          Log.i("ExceptionUpload", "Sending native file " + filename);
          uploadNativeFile(context, dir, filename, fUploadCounter);
        }
      }, delay);
      delay += 1000;
    }
  }

  /**
   * Tracks one batch of uploads. The counts are atomic because results arrive on OkHttp callback
   * threads, while skipped files finish on the Handler thread.
   */
  private static class UploadCounter {
    private AtomicInteger remaining; // remaining count waiting being reported
    private AtomicInteger succeeded; // succeeded count
    private String crashType;
    private HashMap<String, String> extras;

    static UploadCounter create(int count, String crashType, HashMap<String, String> extras) {
      UploadCounter uploadCounter = new UploadCounter();
      uploadCounter.remaining = new AtomicInteger(count);
      uploadCounter.succeeded = new AtomicInteger(0);
      uploadCounter.crashType = crashType;
      uploadCounter.extras = extras;
      return uploadCounter;
    }

    /**
     * Called once per file, whether the file was skipped or its upload returned, so remaining hits
     * zero when the whole batch is done.
     */
    public void onFileFinished(Context context) {
      remaining.getAndDecrement();
      checkAndReport(context);
    }

    /**
     * Any nonzero errno counts as finished but not succeeded, for example Integer.MIN_VALUE for a
     * network or parse failure.
     */
    CrashUploader.UploadCallback countResult(final Context context) {
      return new CrashUploader.UploadCallback() {
        @Override
        public void onResult(String path, int errno, String errmsg) {
          if (errno == 0) {
            succeeded.getAndIncrement();
          }
          onFileFinished(context);
        }
      };
    }

    /**
     * Logs an error on each call while no upload has succeeded, but notifies the listener only
     * when remaining is exactly zero. For example, 3 files with 2 successes report 2 after the
     * third result.
     */
    public void checkAndReport(Context context) {
      if (remaining.get() < 0) {
        Logger2.error("ExceptionUpload", "Upload crash count for " + crashType + " incorrect, " +
            "crash count number is negative.");
      }
      if (succeeded.get() == 0) {
        Logger2.error("ExceptionUpload", "Upload crash count failed, no upload successful.");
      }
      if (remaining.get() != 0) {
        return;
      }
      Logger2.debug("ExceptionUpload",
          "Upload crash count for " + crashType + ", crash count = " + succeeded.get());
      if (CrashHandlerManager.listener != null) {
        CrashHandlerManager.listener.onCrashUpload(crashType, extras, succeeded.get());
      }
    }
  }

  /**
   * Sorts the array in place and deletes the oldest names so that at most five remain. For
   * example, 8 names deletes indexes 0 to 2.
   */
  private static void trimOldFiles(Context context, String[] files) {
    Arrays.sort(files);
    if (files.length > 5) {
      for (int i = 0; i < files.length - 5; i++) {
        CrashFileStore.deleteFile(context, files[i]);
      }
    }
  }

  /**
   * A file that is missing, unparsable, has an empty stack trace or fails CrashKeys.verifyKey is
   * deleted and counted as finished without an upload. Otherwise its absolute path goes to
   * CrashUploader, whose callback updates the counter.
   */
  private static void uploadJavaFile(Context context, String filename, UploadCounter uploadCounter) {
    String content = CrashFileStore.readFile(context, filename);
    if (content == null) {
      Logger2.error("ExceptionUpload", "content is  null");
      CrashFileStore.deleteFile(context, filename);
      uploadCounter.onFileFinished(context);
      return;
    }

    CrashMessage crashMessage = CrashFileStore.parseMessage(context, content);
    if (crashMessage == null || TextUtils.isEmpty(crashMessage.getStackTrace())) {
      Logger2.error("ExceptionUpload", "crashMessage is  not error");
      CrashFileStore.deleteFile(context, filename);
      uploadCounter.onFileFinished(context);
      return;
    }

    if (!CrashKeys.verifyKey(crashMessage)) {
      Logger2.error("ExceptionUpload", "file is  not validity");
      CrashFileStore.deleteFile(context, filename);
      uploadCounter.onFileFinished(context);
      return;
    }

    File file = new File(CrashFiles.getCrashDir(context), filename);
    String path = file.getAbsolutePath();
    CrashUploader.uploadWithCallback(CrashUploader.CrashType.JAVA, path, uploadCounter.countResult(context));

  }

  private static void uploadNativeFile(Context context, File dir,
                                       String filename, UploadCounter uploadCounter) {
    CrashMessage crashMessage = new CrashMessage(filename);
    try {
      // The process type is the text before the first underscore, so renderer_1.dmp gives
      // renderer. A name that starts with an underscore, or has none, sets nothing.
      int index = filename.indexOf("_");
      if (index > 0) {
        crashMessage.setProcessType(filename.substring(0, index));
      }
    } catch (Throwable e) {
    }

    CrashUploader.uploadWithCallback(CrashUploader.CrashType.NATIVE, new File(dir, filename).getAbsolutePath(),
        uploadCounter.countResult(context));
  }
}
