// Stand-in for the plug-in framework (RePlugin host library): its configuration (RePluginConfig).
package com.qihoo360.replugin;

public class g {
    boolean verifySign;
    boolean useHostClassIfNotFound;
    e callbacks;
    h eventCallbacks;

    public g b(boolean verifySign) {
        this.verifySign = verifySign;
        return this;
    }

    public g a(boolean useHostClassIfNotFound) {
        this.useHostClassIfNotFound = useHostClassIfNotFound;
        return this;
    }

    public g a(e callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    public g a(h eventCallbacks) {
        this.eventCallbacks = eventCallbacks;
        return this;
    }
}
