package com.qihoo.sdk.report.common;

import java.security.MessageDigest;

public class DigestUtil {
    /** Lower-case hex MD5 of the UTF-8 bytes; null for null. */
    public static String md5(String s) {
        if (s == null) return null;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
