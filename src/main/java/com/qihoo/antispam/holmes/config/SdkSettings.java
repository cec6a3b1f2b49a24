/*
 * Mutable statics that the rest of the SDK reads. The errorReportUrl property is read once, when
 * the class initializes, so setting the property later changes nothing.
 */
package com.qihoo.antispam.holmes.config;

/**
 * Process-wide constants of the SDK. The system property "holmes.errorReportUrl" points the error
 * report at another server for runs and tests.
 */
public class SdkSettings {
    public static boolean useProvider = false;
    public static String sdkVersion = "1.0.0";
    public static String buildVersion = "1";
    public static String defaultProductId = "holmes";
    public static String errorReportUrl = System.getProperty("holmes.errorReportUrl", "https://holmes.example/error/report");
    /** 1 also starts the timed collector. */
    public static int collectionMode = 1;
}
