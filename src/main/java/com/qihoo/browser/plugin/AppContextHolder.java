/*
 * Holds one process-wide Context, read by both download-launch paths for the host package name.
 */
package com.qihoo.browser.plugin;

import android.content.Context;

public class AppContextHolder {
   public static Context appContext;
}
