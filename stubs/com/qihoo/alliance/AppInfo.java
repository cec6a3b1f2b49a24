// Stand-in for the alliance SDK's description of the app that woke this one.
package com.qihoo.alliance;

public class AppInfo {
    public String appName;
}
