/*
 * Persists crash reports as JSON files in the directory from CrashFiles.getCrashDir and reads them
 * back. saveMessage flattens a CrashMessage's string map into a JSONObject and passes the text to
 * writeFile. readFile returns a file's raw text, parseMessage turns that text into a CrashMessage,
 * and deleteFile removes the file. Failures are swallowed or logged, so callers get null or
 * nothing rather than an exception.
 */
package com.qihoo.browser.crashhandler;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Map;

import launcher.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashFileStore {
  /**
   * Returns null whenever CrashMessage.fromJson throws, so malformed or truncated files read as no
   * message.
   */
  @Nullable
  static CrashMessage parseMessage(final Context context, String jsonData) {
    CrashMessage envelope = null;
    try {
      envelope = CrashMessage.fromJson(jsonData);
    } catch (Exception e) {
    }
    return envelope;
  }

  /**
   * Returns null when the file does not exist or reading throws; otherwise the bytes are decoded
   * with the platform default charset.
   */
  static String readFile(Context context, String fileName) {
    FileInputStream is = null;
    String dataString = null;
    try {
      File file = new File(CrashFiles.getCrashDir(context), fileName);
      if (file.exists()) {
        is = new FileInputStream(file);

        byte[] buffer = new byte[is.available()];

        is.read(buffer);

        dataString = new String(buffer);
      }
    } catch (Exception ee) {
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return dataString;
  }

  static void saveMessage(Context context, String fileName, CrashMessage message) {

    Map<String, String> mapJson = message.toMap();
    JSONObject jsonObject = new JSONObject();
    Iterator<Map.Entry<String, String>> entries = mapJson.entrySet().iterator();
    while (entries.hasNext()) {
      Map.Entry<String, String> entry = entries.next();
      // A key that JSONObject rejects is skipped, and the remaining entries are still written.
      try {
        jsonObject.put(entry.getKey(), entry.getValue());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    File file = new File(CrashFiles.getCrashDir(context), fileName);
    String path = file.getAbsolutePath();
    writeFile(path, jsonObject.toString());
  }

  /**
   * Replaces any existing file at path. A write failure is only logged, and closing the writer
   * also closes the underlying FileOutputStream.
   */
  private static void writeFile(String path, String text) {
    OutputStreamWriter osw = null;
    try {
      FileOutputStream fos = new FileOutputStream(path);
      osw = new OutputStreamWriter(fos);
      osw.write(text);
    } catch (Exception e) {
      Logger2.error("Exception", "File write failed: " + e.toString());
    } finally {
      if (osw != null) {
        try {
          osw.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  static void deleteFile(Context context, String fileName) {
    File file = new File(CrashFiles.getCrashDir(context), fileName);
    file.delete();
  }
}
