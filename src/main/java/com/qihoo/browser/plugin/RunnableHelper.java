/*
 * Runs a Runnable on the calling thread, synchronously, with no scheduling.
 */
package com.qihoo.browser.plugin;

public class RunnableHelper {
   public static void runDirectly(Runnable runnable) {
      runnable.run();
   }
}
