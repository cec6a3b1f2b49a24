// Stand-in for the maker's account sign-in service (com.qihoo360.accounts SSO): keeps the app's account
// service credentials that the sign-in service would be set up with.
package com.qihoo360.accounts.sso.svc;

public class ImplementHolder {
    private static String appId;
    private static String signKey;
    private static String cryptKey;

    public static synchronized void setupAccountSvc(String id, String signKey, String cryptKey) {
        appId = id;
        ImplementHolder.signKey = signKey;
        ImplementHolder.cryptKey = cryptKey;
    }
}
