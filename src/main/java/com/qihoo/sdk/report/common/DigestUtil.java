/*
 * Logger.getM2 hashes the joined device ids through md5 here.
 */
package com.qihoo.sdk.report.common;

import launcher.Md5Utils;

public class DigestUtil {
    /** Lower-case hex MD5; null for null. */
    public static String md5(String s) {
        return s == null ? null : Md5Utils.md5Hex(s);
    }
}
