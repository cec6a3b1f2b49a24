package com.qihoo.browser.crashhandler;

/**
 * Defaults used when setStrategy has never been called.
 */
public class CrashStrategy {
    public String getAppKey() {
        return "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
    }

    public String getChannelId() {
        return "10";
    }

    public String getVersion() {
        return "1.0.9.001";
    }

    public String getSubChannel() {
        return "nh00001";
    }

    public long getStartDelay() {
        return 0;
    }

    /**
     * @return delay before uploading crashes, zero or negative value means never
     */
    public long getUploadDelay() {
        // -1 keeps scheduleUpload from posting any upload.
        return -1;
    }
}
