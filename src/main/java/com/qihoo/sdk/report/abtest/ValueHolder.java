/*
 * Volatile one-value box; while it is unset or set to null, get returns the caller's default.
 */
package com.qihoo.sdk.report.abtest;

public class ValueHolder<T> {
    private volatile T value;

    public T get(T defaultValue) {
        T v = value;
        return v != null ? v : defaultValue;
    }

    public void set(T value) {
        this.value = value;
    }
}
