/*
 * Subclasses supply the stored value, and getUpdateIntervalMs replaces any value that is not
 * positive with the default.
 */
package com.qihoo.browser.update;

/**
 * Update interval from a preference, one day while the preference is unset (0) or not positive.
 */
public abstract class UpdateIntervalProvider implements UpdateConfig {
    private static final long DEFAULT_INTERVAL_MS = 24 * 60 * 60 * 1000L;

    protected abstract long getIntervalMsFromPref();

    @Override
    public long getUpdateIntervalMs() {
        long intervalMs = getIntervalMsFromPref();
        // For example, -5 or 0 yields 86,400,000 ms, while 3,600,000 passes through unchanged.
        return intervalMs > 0 ? intervalMs : DEFAULT_INTERVAL_MS;
    }
}
