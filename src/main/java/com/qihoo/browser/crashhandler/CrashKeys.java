/*
 * verifyKey recomputes the MD5 hex of the stack trace, time and app key joined by "|" and compares
 * it with the stored key. A null key never verifies.
 */
package com.qihoo.browser.crashhandler;

import launcher.Md5Utils;

/**
 * A saved crash carries a key made from its stack, time and app key; a file whose key no longer
 * matches was cut short or altered.
 */
class CrashKeys {
    static String makeKey(CrashMessage message) {
        return Md5Utils.md5Hex(message.stackTrace + "|" + message.crashTime + "|" + message.appKey);
    }

    static boolean verifyKey(CrashMessage message) {
        return message.key != null && message.key.equals(makeKey(message));
    }
}
