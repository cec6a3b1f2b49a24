/*
 * Holds one process-wide switch, set from the server policy.
 */
package com.qihoo.sdk.report.network;

public class NetworkState {
    /** Upload as soon as the network comes up while nothing was sent today. */
    public static boolean immediateReport = false;
}
