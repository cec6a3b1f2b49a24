/*
 * Binder interface declaring the feed operations callers can perform: daemon check, channel setup,
 * fetching, saving and generic commands.
 */
package com.qihoo.browser.plugin.feed;

import android.os.Bundle;
import android.os.IInterface;

public interface IFeed extends IInterface {
    public boolean checkDaemonIsRunning(String s);

    public void initChannel(String s, String s2);

    public void getFeed(String s, String s2);

    Bundle saveFeed(String s);

    Bundle doCommand(String type, int subType, String json);
}
