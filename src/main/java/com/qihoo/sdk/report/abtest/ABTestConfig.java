/*
 * Carries the A/B-test setup through a Parcel: ABTestManager.init puts it in a Bundle under
 * key_config for the provider call. Only the five plain fields are written. The listener and
 * appKeyContext are never written, so a copy built by CREATOR has them null.
 */
package com.qihoo.sdk.report.abtest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the A/B-test instance of an app key is set up with. The listener and app-key context stay
 * in this process.
 */
public class ABTestConfig implements Parcelable {
    /**
     * Set directly, as it has no setter; ABTestInstanceImpl.init takes it as the default app key.
     */
    public String appKey;
    String channel;
    boolean logging;
    boolean integrateMode;
    String uid;
    transient ABTestListener listener;
    transient AppKeyContext appKeyContext;

    public ABTestConfig() {
    }

    /**
     * Reads in exactly the order writeToParcel writes (appKey, channel, logging, integrateMode,
     * uid); changing one side alone shifts every later field.
     */
    protected ABTestConfig(Parcel in) {
        appKey = in.readString();
        channel = in.readString();
        logging = in.readInt() != 0;
        integrateMode = in.readInt() != 0;
        uid = in.readString();
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void enableLogging() {
        logging = true;
    }

    public void enableIntegrateMode() {
        integrateMode = true;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setListener(ABTestListener listener) {
        this.listener = listener;
    }

    public void setAppKeyContext(AppKeyContext appKeyContext) {
        this.appKeyContext = appKeyContext;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appKey);
        dest.writeString(channel);
        // Booleans travel as int 1 or 0, and any non-zero value reads back as true.
        dest.writeInt(logging ? 1 : 0);
        dest.writeInt(integrateMode ? 1 : 0);
        dest.writeString(uid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ABTestConfig> CREATOR = new Creator<ABTestConfig>() {
        @Override
        public ABTestConfig createFromParcel(Parcel in) {
            return new ABTestConfig(in);
        }

        @Override
        public ABTestConfig[] newArray(int size) {
            return new ABTestConfig[size];
        }
    };
}
