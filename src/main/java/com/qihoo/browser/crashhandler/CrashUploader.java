/*
 * Sends crash dumps and heartbeats to a crash-report server over OkHttp. uploadWithCallback zips a
 * crash file on LogicHandler, and doUpload posts the zip with device details as a multipart form.
 * A wrapping callback then deletes the zip, deletes the original file on success, and forwards the
 * result. Requests are signed by hashing the sorted form values. The server base comes from the
 * crashreport.server system property, with a built-in default.
 */
package com.qihoo.browser.crashhandler;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.qihoo.browser.launcher.LauncherApplication;
import com.qihoo.browser.launcher.ProcessUtils;
import com.qihoo.browser.memory.MemoryMonitor;
import com.qihoo.browser.util.SystemInfo;
import com.qihoo.browser.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import launcher.FileUtils2;
import launcher.Logger2;
import launcher.LogicHandler;
import launcher.Md5Utils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class CrashUploader {
  /**
   * One shared client for every request, so its connection pool and threads are reused.
   */
  private static final OkHttpClient httpClient = new OkHttpClient.Builder().build();

  public static void sendHeartbeat() {
    // Form fields and the signature are both built from this one map, so they cover the same
    // values.
    Map<String, String> tempMap = new HashMap<String, String>(ReportInfo.collectWithPlugins());
    MultipartBody.Builder postBody = new MultipartBody.Builder();
    postBody.setType(MultipartBody.FORM);
    for (Map.Entry<String, String> entry : tempMap.entrySet()) {
      postBody.addFormDataPart(entry.getKey(), entry.getValue());
    }
    String server = System.getProperty("crashreport.server", "https://gw.crashreport.example");
    Request req = new Request.Builder().url(server + "/d/hb" + "?sign=" + sign(tempMap.values()))
        .post(postBody.build()).headers(Headers.of(SystemInfo.getCommonHeaders())).build();
    Log.i("CrashUploader", "beat -> request:" + req + ", " + req.headers());
    httpClient.newCall(req).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        Logger2.error("CrashUploader", "beat -> onFailure:" + e);
      }

      @Override
      public void onResponse(Call call, Response response) {
        try {
          Logger2.info("CrashUploader", "beat -> onResponse:" + response + ", " + response.body().string());
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Fire-and-forget variant; the source file is still deleted after a successful upload.
   */
  public static void upload(final CrashType crashType, final String path) {
    uploadWithCallback(crashType, path, null);
  }

  public static void uploadWithCallback(final CrashType crashType, final String path,
                                        final UploadCallback callback) {
    // The zip sits beside the source as path plus .zip, so /dir/1.stacktrace becomes
    // /dir/1.stacktrace.zip.
    final File zipFile = new File(path + ".zip");
    final UploadCallback cleanupCallback = new UploadCallback() {
      @Override
      public void onResult(String zipPath, final int errno, String errmsg) {
        Logger2.info("CrashUploader", "upload -> onResult:" + zipPath + ", " + errno + ", " + errmsg);
        // Deletion is posted to LogicHandler while the caller's callback runs at once on the
        // reporting thread, so the files may still exist when that callback returns.
        LogicHandler.post(new Runnable() {
          @Override
          public void run() {
            FileUtils2.deleteFile(zipFile);
            // The zip is always removed. The source is kept when errno is nonzero, so it stays on
            // disk for a later attempt.
            if (errno == 0) {
              FileUtils2.deleteFile(path);
            }
          }
        });
        if (callback != null) {
          callback.onResult(zipPath, errno, errmsg);
        }
      }
    };

    // Zipping and starting the request both happen on LogicHandler, not on the calling thread.
    LogicHandler.post(new Runnable() {
      @Override
      public void run() {
        ZipUtils.zip(zipFile.getAbsolutePath(), path);
        doUpload(crashType, zipFile.getAbsolutePath(), cleanupCallback);
      }
    });
  }

  public static void doUpload(CrashType crashType, final String path,
                              final UploadCallback callback) {
    // crash_type is put into the same map that gets signed, so the signature covers it.
    Map<String, String> tempMap = new HashMap<String, String>(collectDeviceInfo());
    // crash type
    tempMap.put("crash_type", crashType.getValue());

    MultipartBody.Builder postBody = new MultipartBody.Builder();
    postBody.setType(MultipartBody.FORM);
    for (Map.Entry<String, String> entry : tempMap.entrySet()) {
      postBody.addFormDataPart(entry.getKey(), entry.getValue());
    }
    File crashDocument = new File(path);
    // No media type is given. The part carries the file's own name, which is the zip's name when
    // called from uploadWithCallback.
    RequestBody fileBody = RequestBody.create(null, crashDocument);
    postBody.addFormDataPart("crash_dump_file", crashDocument.getName(), fileBody);
    // The crash server can be pointed elsewhere (e.g. this machine for tests) with -Dcrashreport.server.
    String server = System.getProperty("crashreport.server", "https://gw.crashreport.example");
    Request req = new Request.Builder().url(server + "/c/report" + "?sign=" + sign(tempMap.values()))
        .post(postBody.build()).headers(Headers.of(SystemInfo.getCommonHeaders())).build();
    // Each outcome reaches callback once. Transport failures and unreadable or non-JSON bodies
    // give Integer.MIN_VALUE with the exception message. A JSON body gives its errno, which
    // defaults to 0 (success) when the field is absent.
    httpClient.newCall(req).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        Logger2.error("CrashUploader", "doUpload -> onFailure:" + e);
        if (callback != null) {
          callback.onResult(path, Integer.MIN_VALUE, e.getMessage());
        }
      }

      @Override
      public void onResponse(Call call, Response response) {
        try {
          String body;
          body = response != null ? response.body().string() : "{}";
          Logger2.info("CrashUploader", "doUpload -> onResponse:" + response + ", " + body);
          // A body that is not JSON ends in the catch below, which reports it like a transport
          // failure.
          JSONObject json = new JSONObject(body);
          if (callback != null) {
            callback.onResult(path, json.optInt("errno", 0), json.optString("errmsg"));
          }
        } catch (Exception e) {
          e.printStackTrace();
          if (callback != null) {
            callback.onResult(path, Integer.MIN_VALUE, e.getMessage());
          }
        }
      }
    });
  }

  /**
   * The values plus a fixed string constant are sorted lexicographically, joined with dots and
   * MD5-hashed to hex; keys are not included. For example, the values java and 10 appear with 10
   * before java.
   */
  private static String sign(Collection<String> paramsMap) {
    List<String> tempList = new ArrayList<>(paramsMap);
    tempList.add("SIGN_SECRET_PLACEHOLDER");

    Collections.sort(tempList);

    StringBuilder sb = new StringBuilder();
    for (String param : tempList) {
      if (sb.length() > 0) {
        sb.append('.');
      }
      sb.append(param);
    }

    return Md5Utils.md5Hex(sb.toString());
  }

  /**
   * Starts from ReportInfo.collectInfo and adds storage, memory and crash-context fields. Sizes
   * are rounded up by nextSizeBucket and sent as kilobyte counts in decimal strings.
   */
  public static Map<String, String> collectDeviceInfo() {
    LauncherApplication context = LauncherApplication.getInstance();
    Map<String, String> summaryInfo = new HashMap<String, String>(ReportInfo.collectInfo());
    StatFs systemRootState = new StatFs(Environment.getRootDirectory().getAbsolutePath());
    StatFs dataRootState = new StatFs(Environment.getDataDirectory().getAbsolutePath());
    StatFs sdcardRootState = null;
    // External storage may be unavailable; in that case both SD fields are reported as 0.
    try {
      sdcardRootState = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Device storage is the sum of the system and data partitions. Used storage subtracts the free
    // bytes of both partitions from that sum.
    long deviceStorage = systemRootState.getTotalBytes() + dataRootState.getTotalBytes();
    summaryInfo.put("device_storage", formatSizeKb(deviceStorage));

    long used_storage =
        deviceStorage - dataRootState.getAvailableBytes() - systemRootState.getAvailableBytes();
    summaryInfo.put("device_used_storage", formatSizeKb(used_storage));

    long sdcard_total =
        sdcardRootState == null ? 0 : sdcardRootState.getTotalBytes();
    summaryInfo.put("device_sd_storage", formatSizeKb(sdcard_total));

    long sdcard_used_storage = sdcardRootState == null ? 0 : (sdcardRootState.getTotalBytes()
        - sdcardRootState.getAvailableBytes());
    summaryInfo.put("device_used_sd_storage", formatSizeKb(sdcard_used_storage));

    ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(context);
    long used_memory = memoryInfo.totalMem - memoryInfo.availMem;
    summaryInfo.put("device_used_memory", formatSizeKb(used_memory));
    summaryInfo.put("device_memory", formatSizeKb(memoryInfo.totalMem));

    // Taken when the upload runs, not when the crash happened; likewise, crash_thread names the
    // thread running doUpload.
    summaryInfo.put("crash_time", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())));
    summaryInfo.put("crash_thread", Thread.currentThread().getName());
    summaryInfo.put("crash_processor", ProcessUtils.getProcessName(context));
    // Falls back to the literal BrowserActivity when no current activity is known.
    summaryInfo.put("crash_current_activity", MemoryMonitor.getCurrentActivity() != null ? MemoryMonitor.getCurrentActivity().getLocalClassName() : "BrowserActivity");
    return summaryInfo;
  }

  @NotNull
  private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    am.getMemoryInfo(memoryInfo);
    return memoryInfo;
  }

  /**
   * Integer division truncates, so a 2000-byte bucket gives 1.
   */
  private static String formatSizeKb(final long size) {
    return String.valueOf(nextSizeBucket(size) / 1024);
  }

  /**
   * Rounds x up to the smallest value of the form 2^k * 1000^n with k from 0 to 9. The walk goes
   * 1, 2, ..., 512, then 1000, 2000, ..., 512000, then 1000000. For example, 1500 gives 2000 and
   * 3000000 gives 4000000, while x of 0 or less gives 1.
   */
  public static long nextSizeBucket(final long x) {
    long powerOfTwo = 1;
    long powerOfThousand = 1;
    long scale = 1;
    while (powerOfTwo * scale < x) {
      powerOfTwo = powerOfTwo << 1;
      if (powerOfTwo > 512) {
        powerOfTwo = 1;
        powerOfThousand *= 1000;
        scale = powerOfThousand;
      }
    }
    return powerOfTwo * scale;
  }

  public enum CrashType {
    NATIVE("native"),

    ANR("anr"),

    JAVA("java");

    private final String value;

    CrashType(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }

  /**
   * errno 0 means success. Integer.MIN_VALUE marks a transport or response-parsing failure, and
   * other values come from the server's errno field.
   */
  public interface UploadCallback {
    void onResult(String path, int errno, String errmsg);
  }
}
